/*
 * Serializable public-field record of a user, contact text, status and activity id.
 */
package com.obrinor.app.model.event;

import com.obrinor.app.model.User;

import java.io.Serializable;

public class Member implements Serializable {
    public User user;
    public String uname;
    public String contact;
    public String ctime;
    public int status;
    public long activityId;

}
