/*
 * Guide entry with a title, content text and a guide type code.
 */
package com.obrinor.app.model;

public class GuideInfoBean {

    public String title;
    public String content;
    public int guideType;
}
