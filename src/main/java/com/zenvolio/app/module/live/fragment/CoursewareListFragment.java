/*
 * Shows a paged, pull-to-refresh list of courseware folders for the activity's bound iid and lets
 * the user open, rename or delete each one. A first load starts through listView.startLoad, either
 * from updateData or from refreshList after an update broadcast. A pull refresh calls loadData for
 * page 1, and reaching the last item calls it with loadMore to fetch page pageNo. Each response
 * fills the shared courses list, which the adapter reads by reference, and pageNo, size and the
 * footer state decide whether another page may be asked for. Delete and rename requests start from
 * a long-press dialog and, on success, change the same list in place before the adapter is
 * notified.
 */
package com.zenvolio.app.module.live.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolio.app.R;
import com.zenvolio.app.module.live.activity.CoursewarePhotoAlbumActivity;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.livevideo.CoursewareListResponse;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.CommonTimeUtils;
import com.zenvolio.core.util.EmptyListLayoutUtils;
import com.zenvolio.core.util.LogUtils;
import com.zenvolio.core.util.share.BaseShareDialog;
import com.zenvolio.core.video.bean.Courseware;
import com.zenvolio.core.view.LoadingFooter;
import com.zenvolio.core.view.dialog.EditTextDialog;
import com.zenvolio.core.view.dialog.ListDialog;
import com.zenvolio.core.view.dialog.TextDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens an album activity on click and a delete or rename dialog on long click; the WeiXin share
 * callback only logs.
 */
public class CoursewareListFragment extends SuperFragment implements AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener ,
        BaseShareDialog.WeiXinShareListener {

    private PullToRefreshListView listView;
    private LoadingFooter loadingFooter;
    private CoursewareListAdapter adapter;
    /**
     * Also set by refreshList, so once either path has started a load, updateData does not start
     * another.
     */
    private boolean isLoad;//是否已经加载过数据
    private LocalBroadcastManager broadcastManager;
    private CourseListReceiver courseListReceiver;
    /**
     * Set by the broadcast receiver and cleared in refreshList, so an update that arrives while
     * the fragment is not added is handled at the next onResume.
     */
    private boolean shouldRefreshList;
    /**
     * Item count of the last page, or of the whole list after a refresh; a value below 10 marks
     * the footer TheEnd.
     */
    private int size = 10;
    /**
     * Page number that the next load-more request asks for; a refresh resets it to 2, so the
     * following scroll asks for page 2 and then advances it to 3.
     */
    private int pageNo = 1;
    /**
     * After the first successful refresh the adapter holds this same list object, so adds, removes
     * and renames here show after notifyDataSetChanged.
     */
    private List<Courseware> courses = new ArrayList<>();
    /**
     * Last folder opened in the album activity, kept while that activity runs.
     */
    private Courseware tempClickCourse;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_live_video, container, false);
        // When the isATabFragment argument is true, top padding grows by content_view_margin_top,
        // and on API 19 and above also by the status bar height; for example, a 24px bar and a
        // 48px margin add 72px.
        if ((getArguments() != null) && getArguments().getBoolean(
                "isATabFragment", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int statusBarHeight = BaseUtils.getStatusBarHeight(getActivity());
                rootView.setPadding(rootView.getPaddingLeft(),
                        rootView.getPaddingTop() + statusBarHeight + getResources()
                                .getDimensionPixelSize(R.dimen.content_view_margin_top),
                        rootView.getPaddingRight(), rootView.getPaddingBottom());
            } else {
                rootView.setPadding(rootView.getPaddingLeft(),
                        rootView.getPaddingTop() + getResources().getDimensionPixelSize(R.dimen
                                .content_view_margin_top),
                        rootView.getPaddingRight(), rootView.getPaddingBottom());
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        listView = (PullToRefreshListView) view.findViewById(R.id.video_lv);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false,false);
            }
        });
        // The footer goes in before setAdapter, which ListView requires on platform versions
        // before API 19.
        loadingFooter = new LoadingFooter(getActivity());
        listView.getRefreshableView().addFooterView(loadingFooter.getView());
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Stops a second page request while one is in flight and any request after the
                // last page has been reached.
                if (loadingFooter.getState() == LoadingFooter.State.Loading || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                loadingFooter.setState(LoadingFooter.State.Loading);
                loadData(false, true);
            }
        });

        // The long-click listener is set on the inner ListView, while the click listener above
        // goes through the wrapper.
        listView.getRefreshableView().setOnItemLongClickListener(this);

        adapter = new CoursewareListAdapter();
        listView.setAdapter(adapter);

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // A receiver of an earlier view of this fragment goes before the new one comes.
        if (courseListReceiver != null)
            broadcastManager.unregisterReceiver(courseListReceiver);
        courseListReceiver = new CourseListReceiver();
        IntentFilter filter = new IntentFilter();
        //注册广播，更新列表
        filter.addAction("com.zenvolio.core.video.fragment.UPDATE_COURSEWARE_LIST");
        broadcastManager.registerReceiver(courseListReceiver, filter);

        // When a notify callback is set, this fragment is passed to it through backParent.
        if(notify != null){
            notify.backParent(this);
        }
    }

    @Override
    public void updateData(Bundle bundle) {
        super.updateData(bundle);
        // Only the first updateData call starts a load, and it waits 500 ms; startLoad is told
        // whether the adapter currently holds any items.
        if (!isLoad) {
            isLoad = true;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.startLoad(adapter.isEmpty());
                }
            },500);
        }
    }

    /**
     * showLoading is passed on to executeRequest, and both calls in this class pass false;
     * loadMore picks the next page and appends, otherwise page 1 replaces the list.
     */
    private void loadData(final boolean showLoading,final boolean loadMore){
        // If there is no current role for the bound iid, no request is sent, and the refresh and
        // footer stop as after a failure. The role id is sent as both rid and baseRoleId.
        if(BaseApplication.getCurrentUserRole(activity.getBindIid()) == null){
            listView.onRefreshComplete();
            loadingFooter.setState(LoadingFooter.State.Idle);
            return;
        }

        ApiParam param = new ApiParam();
        param.setUrl(Url.COURSEWARE_CONTENT_LIST);
        param.setResponseClazz(CoursewareListResponse.class);
        param.putParam("iid", activity.getBindIid());
        param.putParam("rid", BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
        param.putParam("baseRoleId", BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
        param.putParam("queryKey","");
        // A refresh always asks for page 1, and load-more asks for pageNo.
        param.putParam("pageNumber",loadMore? pageNo : 1);
        // Fixed at 10, the same number that the size check below compares against.
        param.putParam("pageSize",10);

        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<CoursewareListResponse>(getActivity()) {
                    @Override
                    public void onResponse(CoursewareListResponse response) {
                        super.onResponse(response);
                        // The pull indicator is stopped on every response, whether or not it
                        // carries data.
                        listView.onRefreshComplete();
                        if(response != null && response.getT() != null){
                            if(loadMore){
                                List<Courseware> content = response.getT().getContent();
                                for (Courseware courseware : content) {
                                    // contains uses Courseware.equals, so an item already in the
                                    // list, for example one shifted onto a later page, is not
                                    // added twice.
                                    if(!courses.contains(courseware)){
                                        courses.add(courseware);
                                    }
                                }
                                // pageNo advances even when the page adds nothing new; size counts
                                // the whole page, duplicates included.
                                pageNo ++ ;
                                size = content.size();
                            }else{
                                courses.clear();
                                courses.addAll(response.getT().getContent());
                                // After a refresh size is the whole list, so 7 items give 7, which
                                // is below 10, and the footer goes to TheEnd.
                                size = courses.size();
                                pageNo = 2 ;
                                // The adapter gets the courses object itself, not a copy, which is
                                // why later edits to courses reach it.
                                adapter.setCourseList(courses);
                                listView.getRefreshableView().setSelection(1);
                            }
                            // For example, a full page of 10 leaves the footer Idle so the next
                            // scroll loads more, while a page of 4 sets TheEnd and stops further
                            // loads.
                            if(size < 10){
                                loadingFooter.setState(LoadingFooter.State.TheEnd);
                            }else{
                                loadingFooter.setState(LoadingFooter.State.Idle);
                            }
                            adapter.notifyDataSetChanged();
                            setEmptyView();
                        }else{
                            // A response without data puts the footer back to Idle, so reaching
                            // the last item again retries.
                            loadingFooter.setState(LoadingFooter.State.Idle);
                            Toast.makeText(getActivity(),"数据加载失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new MyResponseErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // The footer returns to Idle after 500 ms, and only after that can the
                        // last-item listener ask again.
                        loadingFooter.setState(LoadingFooter.State.Idle, 500);
                        listView.onRefreshComplete();
                        Toast.makeText(getActivity(),"数据加载失败",Toast.LENGTH_SHORT).show();
                    }
                });
        executeRequest(request,showLoading);
    }

    private void setEmptyView(){
        // The empty view is built once, on the first response with data, and kept afterwards.
        if(listView.getRefreshableView().getEmptyView() == null){
            View emptyView = EmptyListLayoutUtils.getEmptyView(layoutInflater,
                    R.drawable.empty_ic_video, "暂无课件,可点击右上角新建");
            listView.setEmptyView(emptyView);
        }
    }


    /****
     * 点击课件进入详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicks are ignored until at least one folder has been loaded.
        if(courses == null || courses.size() == 0){
            return;
        }
        // The item is read through the parent's adapter, which for a ListView with header or
        // footer views maps the position; a null item, such as the footer's, ends the click.
        Courseware clicked = (Courseware)parent.getAdapter().getItem(position);
        if(clicked == null){
            return;
        }
        Intent intent = new Intent(getActivity(), CoursewarePhotoAlbumActivity.class);
        tempClickCourse = clicked;
        intent.putExtra("folderId",tempClickCourse.getId());
        // Request code 150 is the one onActivityResult checks for.
        startActivityForResult(intent,150);
    }

    /***
     * 长按出现相关操作选项
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        final Courseware course = (Courseware) parent.getAdapter().getItem(position);
        if(course == null){
            return false;
        }
        // Delete asks for a second confirmation before sending the request, while rename opens the
        // edit dialog at once.
        final ListDialog dialog = new ListDialog().create(getActivity());
        dialog.addItem("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                final TextDialog tdialog = new TextDialog().create(activity);
                tdialog.setTitle("删除课件后不可恢复，是否确定删除？");
                tdialog.addButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tdialog.dismiss();
                    }
                });
                tdialog.addButton("确定",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tdialog.dismiss();
                        deleteCourseware(course);
                    }
                });

            }
        });

        dialog.addItem("重命名", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(course);
                dialog.dismiss();
            }
        });

        return true;
    }

    /***
     * 显示重命名课件文件夹对话框
     */
    private void showRenameDialog(final Courseware courseware){

        final EditTextDialog editDialog = new EditTextDialog(getActivity());
        editDialog.setTitle("重命名课件");
        editDialog.setHint("请输入课件名称");
        // Names are limited to 30 characters, and the field starts with the current name.
        editDialog.setMaxLength(30);
        editDialog.setInput(courseware.getName());

        editDialog.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });

        editDialog.setRightBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input leaves the dialog open with a toast; any other text, including
                // spaces only, is sent as the new name.
                if (editDialog.getInputText().length() <= 0) {
                    BaseUtils.showToastTop(getActivity(), "请输入课件名称");
                } else {
                    editDialog.dismiss();
                    renameCourseware(courseware,editDialog.getInputText());
                }
            }
        });
        editDialog.show();
    }

    /****
     * 删除课件
     */
    private void deleteCourseware(final Courseware courseware){
        // On success the folder is removed from the local list by equals, with no reload from the
        // server.
        ApiParam param = new ApiParam();
        param.setUrl(Url.COURSEWARE_CONTENT_DELETE);
        param.setResponseClazz(ApiResponse.class);
        param.putParam("iid",activity.getBindIid());
        param.putParam("rid",BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
        param.putParam("baseRoleId",BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
        param.putParam("id",courseware.getId());
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<ApiResponse>(getActivity()) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        // A response that is not a success leaves the list unchanged, and no
                        // message is shown here.
                        if(response.isSuccess()){
                            courses.remove(courseware);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new MyResponseErrorListener(getActivity()));
        executeRequest(request);
    }

    /***
     * 重命名对课件名称进行修改
     */
    private void renameCourseware(final Courseware courseware ,final String folderName){

        ApiParam param = new ApiParam();
        param.setUrl(Url.COURSEWARE_CONTENT_UPDATE);
        param.setResponseClazz(ApiResponse.class);
        param.putParam("iid",activity.getBindIid());
        param.putParam("rid",BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
        param.putParam("baseRoleId",BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
        param.putParam("name",folderName);
        param.putParam("id",courseware.getId());
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<ApiResponse>(getActivity()) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        if(response.isSuccess()){
                            // The shared object is renamed in place, so the row shows the new name
                            // without a reload.
                            courseware.setName(folderName);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new MyResponseErrorListener(getActivity()));
        executeRequest(request);
    }

    /****
     * 后台修改课件结果 ， 返回到此列表时进行相应处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An is_success extra of true only redraws the rows and does not reload from the server.
        if (requestCode == 150 && resultCode == Activity.RESULT_OK){
            if(data != null){
                boolean isRefresh = data.getBooleanExtra("is_success",false);
                if(adapter != null && isRefresh){
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 课件列表适配器
     */
    class CoursewareListAdapter extends BaseAdapter{

        /**
         * Null until the first successful refresh, during which getCount returns 0.
         */
        private List<Courseware> courseList;

        @Override
        public boolean isEmpty() {
            return getCount() == 0 ;
        }

        @Override
        public int getCount() {
            return courseList == null ? 0 : courseList.size();
        }

        @Override
        public Object getItem(int position) {
            // The position must be within courseList; the ListView wrapper handles the footer
            // positions.
            return courseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids change when items are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null){
                // Rows are reused, and each row keeps its ViewHolder in its tag through
                // getViewHolder.
                convertView = View.inflate(parent.getContext(), R.layout.list_item_courseware ,null);
            }
            ViewHolder viewHolder = getViewHolder(convertView);
           Courseware course =  (Courseware)getItem(position);
            viewHolder.title.setText(course.getName());
            viewHolder.picNum.setText("图片数"+course.getPicNum());
            viewHolder.createDate.setText("创建于"+CommonTimeUtils.formatDay(course.getCreateTime()));

            return convertView;
        }

        public void setCourseList(List<Courseware> courseList){
            this.courseList = courseList;
        }
    }

    static class ViewHolder {
        TextView title;
        TextView picNum;
        TextView createDate;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tvTitle);
            picNum = (TextView) view
                    .findViewById(R.id.tvPictureNum);
            createDate = (TextView) view
                    .findViewById(R.id.tvDate);
        }
    }

    /**
     * The first call for a row builds a holder and stores it in the tag, and later calls reuse it,
     * which saves repeated findViewById calls.
     */
    private ViewHolder getViewHolder(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder == null) {
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        return holder;
    }

    /**
     * Consumes the pending flag, so one broadcast gives one reload; isLoad is set so updateData
     * will not start another.
     */
    private void refreshList() {
        if (shouldRefreshList) {
            shouldRefreshList = false;
            isLoad = true;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null
                            && !getActivity().isFinishing()) {
                        // Both getActivity() and the inherited activity field must not be
                        // finishing after the 500 ms delay before the list scrolls to the top and
                        // reloads.
                        if (activity.isFinishing()) {
                            return;
                        }
                        listView.getRefreshableView()
                                .setSelection(0);
                        listView.startLoad(adapter.isEmpty());
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A broadcast that arrived while the fragment was not added is picked up here.
        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onViewCreated; a new view's registration first removes
        // the older receiver.
        broadcastManager.unregisterReceiver(courseListReceiver);
    }

    /**
     * 接收广播更新课件列表
     */
    class CourseListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zenvolio.core.video.fragment.UPDATE_COURSEWARE_LIST")) {
                //接收创建课件广播，刷新课件列表
                shouldRefreshList = true;
                // When the fragment is not added, the flag stays set and onResume later does the
                // refresh.
                if (isAdded()) {
                    refreshList();
                }
            }
        }
    }

    @Override
    public void onSuccess() {
        // Share success is only logged, and the list is not changed.
        LogUtils.e(TAG,"onSuccess");
        //微信分享成功
    }

}
