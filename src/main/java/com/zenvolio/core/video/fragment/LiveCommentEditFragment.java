/*
 * Provides the comment input for a live video room: an emoji-capable edit box and a send button
 * that posts the text as a comment tied to the room number. The room number and a title arrive as
 * arguments or saved state, and the title is sent along as extra data. The room number also keys a
 * draft in shared preferences, which onPause writes and onViewCreated reads back. A text watcher
 * keeps the send button enabled only for non-empty text within the length limit, and a click
 * disables it before addComment sends the request. Failure re-enables the button, while success
 * clears the box and passes a locally built Comment to the host activity if it implements
 * OnSendBtnClick.
 */
package com.zenvolio.core.video.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.feed.Comment;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentAddParam;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentAddResponse;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.SharedPreferencesUtils;
import com.zenvolio.emojilibrary.view.EmojiconEditText;

public class LiveCommentEditFragment extends SuperFragment implements View.OnClickListener{

    private Button sendBtn;
    private EmojiconEditText commentEt;
    /**
     * Empty until onViewCreated fills it from arguments or saved state; the draft key depends on
     * it.
     */
    private String roomNoStr="";
    private String titleStr="";
    /**
     * When non-null, the next send is posted as a reply to this comment; a successful send clears
     * it.
     */
    private Comment replyComment;

    /**
     * The keys "id" and "titleStr" must match the ones read in onViewCreated and written in
     * onSaveInstanceState.
     */
    public static LiveCommentEditFragment newInstance(String roomNoStr,String titleStr){
        Bundle bundle =new Bundle();
        bundle.putString("id",roomNoStr);
        bundle.putString("titleStr",titleStr);
        LiveCommentEditFragment fragment = new LiveCommentEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host activity may implement this; the fragment checks with instanceof, so a host without
     * it gets no notification.
     */
    public interface OnSendBtnClick {

        public void onCommentSuccess(Comment comment);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("id", roomNoStr);
        outState.putString("titleStr", titleStr);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.layout_edit_emoji_video, null, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the saved state is used instead of the original arguments; both hold
        // the same two keys.
        if (savedInstanceState == null) {
            roomNoStr = getArguments().getString("id");
            titleStr = getArguments().getString("titleStr");
        } else {
            roomNoStr = savedInstanceState.getString("id");
            titleStr = savedInstanceState.getString("titleStr");
        }
        sendBtn = (Button) view.findViewById(R.id.btnSend);
        // Starts disabled; the text watcher, which also fires for the draft restored below, turns
        // it on when there is text.
        sendBtn.setEnabled(false);
        commentEt = (EmojiconEditText) view.findViewById(R.id.etComment);
        commentEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentEt.requestFocus();
            }
        });
        sendBtn.setOnClickListener(this);
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Spaces are removed before counting, so "a b c" counts 3 and a box holding only
                // spaces keeps the button disabled.
                String text = commentEt.getText().toString().replace(" ", "");
                // At 240 or more it shows a toast and returns early. The text is not cut; more than
                // 240 cannot be sent.
                if (text.length() >= 240) {
                    BaseUtils.showToast(getActivity(), "最多可输入240个字");
                    // Exactly 240 stays sendable; 241 or more disables the button.
                    sendBtn.setEnabled(text.length() == 240);
                    return;
                }
                if(text.length()>0){
                    sendBtn.setEnabled(true);
                }else{
                    sendBtn.setEnabled(false);
                }
            }
        });
        // Must come after roomNoStr is set above, because the draft key includes it; restoring
        // fires the text watcher, so a non-empty draft enables send.
        setSaveDraftData(SharedPreferencesUtils.getString("video_comment_draft"+roomNoStr, ""));
    }

    public void  setSaveDraftData(String text){
        if (commentEt != null) {
            commentEt.setText(text);
            // Puts the cursor after the restored text.
            commentEt.setSelection(commentEt.getText().length());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Saves whatever is in the box on every pause, including an empty string after a
        // successful send, which replaces the old draft.
        SharedPreferencesUtils.put("video_comment_draft"+roomNoStr, getSaveDraftData());
    }

    public String getSaveDraftData(){
        if (commentEt != null) {
           return commentEt.getText().toString();
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSend) {
            String comment = commentEt.getText().toString();
            // Disabled before the request so repeated taps cannot post the same text again; it is
            // re-enabled on an error or a non-success response.
            v.setEnabled(false);
            if (replyComment == null) {
                // An empty reply name makes addComment leave out all reply fields.
                addComment(comment, "", 0, 0);
            } else {
                addComment(comment, replyComment.getNickName(), replyComment.getRoleId(),
                        replyComment.getId());
            }
        }else if(v.getId()==R.id.ivEmotion){
            commentEt.requestFocus();
        }
    }

    private void addComment(final String comment,final String replyName,final long replyId,long replyCommentId) {
        ComponentCommentAddParam apiParam = new ComponentCommentAddParam(BaseApplication.getAccessToken());
        // The key point joins a fixed prefix with the room number, e.g. room 1024 gives
        // onlineVideo_1024.
        apiParam.setApiKeyPoint("onlineVideo_"+roomNoStr);
        // Interest id and role id both come from the user's current role for the activity's bound
        // iid.
        apiParam.setApiIid(BaseApplication.getCurrentUserRole(activity.getBindIid()).getInterestId());
        apiParam.setApiComment(comment);
        apiParam.setApiRoleId(BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
        apiParam.setApiExt(titleStr);

        // The three reply fields are set together, and only when a reply name exists.
        if (!TextUtils.isEmpty(replyName)) {
            apiParam.setApiReplyname(replyName);
            apiParam.setApiReplyroleid(replyId);
            apiParam.setApiReplyCommentId(replyCommentId);
        }
        MyResponseErrorListener errorListener = new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // Lets the user retry, since the text is still in the box.
                sendBtn.setEnabled(true);
                BaseUtils.showToast(getActivity().getApplicationContext(), "评论失败");
            }
        };
        ApiRequest<ComponentCommentAddResponse> request = new ApiRequest<>(apiParam,
                new MyResponseListener<ComponentCommentAddResponse>(getActivity()) {
                    @Override
                    public void onResponse(ComponentCommentAddResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            // Clearing the text fires the watcher, which disables the send button
                            // until new text is typed.
                            replyComment = null;
                            commentEt.setText("");
                            // Built from the sent text, the server's id and timestamp, and the
                            // current role, so the host gets the new comment without another
                            // request.
                            Comment posted = new Comment();
                            posted.setComment(comment);
                            posted.setCtime(response.getTimestamp());
                            posted.setId(response.getId());
                            posted.setIid(BaseApplication.getCurrentUserRole(activity.getBindIid()).getInterestId());
                            posted.setImgPath(BaseApplication.getCurrentUserRole(activity.getBindIid()).getImgPath());
                            posted.setRoleId(BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
                            posted.setNickName(BaseApplication.getCurrentUserRole(activity.getBindIid()).getNickname());
                            posted.setReplyname(replyName);
                            posted.setReplyId(replyId);
                            if (getActivity() instanceof OnSendBtnClick) {
                                ((OnSendBtnClick) getActivity()).onCommentSuccess(posted);
                            }
                        } else {
                            sendBtn.setEnabled(true);
                        }
                    }
                }, errorListener);
        executeRequest(request,false);
    }

    /**
     * Focuses the edit box and opens the soft keyboard; commentEt must already exist, so this
     * belongs after the view is created.
     */
    public void onShow(){
        commentEt.requestFocus();
        BaseUtils.showKeyBoard(getActivity());
    }

    /**
     * Returns an empty string instead of null before the view exists.
     */
    public String getEditText(){
        if (commentEt!=null && commentEt.getText()!=null){
            return commentEt.getText().toString();
        }
        return "";
    }
}
