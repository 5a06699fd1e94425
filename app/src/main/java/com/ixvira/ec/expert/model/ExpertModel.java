package com.ixvira.ec.expert.model;

import com.ixvira.ec.model.FieldModel;

import java.io.Serializable;
import java.util.List;

/**
 * An expert as the server sends it. userId is the expert's user id (the "id" extra of the detail
 * screen, the path id of yyjd_exp/{id}); id is the expert record's own id, used to follow.
 */
public class ExpertModel implements Serializable {

    public long id;

    public int userId;

    /**
     * 1 approved, -100 refused (must apply again), any other value pending.
     */
    public int status;

    public String name;

    public String nick;

    public String avatar;

    /**
     * Cover picture; the preview may put a local file path here.
     */
    public String imgUrl;

    public String title;

    public String intro;

    public String phone;

    public String createTime;

    public String shareUrl;

    public int fans;

    public int answerCount;

    /**
     * Answer price in fen.
     */
    public int price;

    public boolean verified;

    public boolean followed;

    /**
     * Field names.
     */
    public List<String> fields;

    public List<FieldModel> fieldList;

    public long getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
