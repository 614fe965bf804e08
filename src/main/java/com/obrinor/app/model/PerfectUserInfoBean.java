/*
 * Response for completing a user profile: head photo, backGrou value and a state code.
 */
package com.obrinor.app.model;

import java.io.Serializable;

/**
 * 完善用户信息model
 *
 */
public class PerfectUserInfoBean implements Serializable {
    public String headPhoto;
    public String backGrou;
    public int state;
}
