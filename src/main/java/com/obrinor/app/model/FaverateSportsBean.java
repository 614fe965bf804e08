/*
 * Holds a single state string for a user's favorite sports.
 */
package com.obrinor.app.model;

/**
 * Desc:喜爱的运动的bean
 */

public class FaverateSportsBean {

    public String state;

}
