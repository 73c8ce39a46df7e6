/*
 * Builds the request that adds a comment; the answer gives the new comment's id and time. The
 * access token goes as a form parameter through ApiParam's constructor. Only the setters actually
 * called add keys, so fields never set are absent from the form.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;

/**
 * A comment on what the key point names, as a role of an interest, maybe in reply to another one.
 */
public class ComponentCommentAddParam extends ApiParam {

    public ComponentCommentAddParam(String accessToken) {
        super(accessToken);
        setUrl(Url.COMPONENT_COMMENT_ADD);
        setResponseClazz(ComponentCommentAddResponse.class);
    }

    public void setApiKeyPoint(String keyPoint) {
        putParam("keyPoint", keyPoint);
    }

    public void setApiIid(long iid) {
        putParam("iid", iid);
    }

    public void setApiComment(String comment) {
        putParam("comment", comment);
    }

    public void setApiRoleId(long roleId) {
        putParam("roleId", roleId);
    }

    public void setApiExt(String ext) {
        putParam("ext", ext);
    }

    public void setApiReplyname(String replyname) {
        putParam("replyname", replyname);
    }

    /**
     * An unset reply field is not sent at all, rather than sent as 0.
     */
    public void setApiReplyroleid(long replyroleid) {
        putParam("replyroleid", replyroleid);
    }

    public void setApiReplyCommentId(long replyCommentId) {
        putParam("replyCommentId", replyCommentId);
    }
}
