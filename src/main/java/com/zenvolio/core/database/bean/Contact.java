/*
 * A serializable bean, so lists of contacts can travel in Intent extras, as the contacts chooser's
 * "list" does. The chooser matches contacts by id alone.
 */
package com.zenvolio.core.database.bean;

import java.io.Serializable;

/**
 * A contact of the user's: a role, with its avatar and name.
 */
public class Contact implements Serializable {

    private long id;
    private long userId;
    private String imgPath;
    private String nickename;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getNickename() {
        return nickename;
    }

    public void setNickename(String nickename) {
        this.nickename = nickename;
    }
}
