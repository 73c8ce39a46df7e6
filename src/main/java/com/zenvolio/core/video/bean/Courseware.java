package com.zenvolio.core.video.bean;

/**
 * A folder of a live room's slides. Folders are the same when their ids are.
 */
public class Courseware {

    private long id;
    private String name;
    private int picNum;
    private long createTime;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPicNum() {
        return picNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Courseware && ((Courseware) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
