/*
 * User record extended with a reason text and shared-friend details and count.
 */
package com.obrinor.app.business.friends.model;

import com.obrinor.app.model.User;

public class CommonFriend extends User {

    public String reason;
    public String sameFriends;
    public int sameFriendsNum;

}
