package com.obrinor.app.model;

import java.io.Serializable;

/**
 * The counters of the logged-in user shown on the "mine" tab.
 */
public class UserNumInfo implements Serializable {
    public int feeds_num;
    public int follows_num;
    public int friends_num;
    public int sports_num;
    public int photos_num;
    public int videos_num;
    public int articles_num;
    public int collections_num;
}
