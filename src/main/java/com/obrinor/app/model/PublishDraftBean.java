/*
 * Saved draft of an activity to publish, with a time value.
 */
package com.obrinor.app.model;

import java.io.Serializable;

/**
 * 活动发布草稿
 *
 * */
public class PublishDraftBean  implements Serializable{
     public PublishBean publishBean;
     public long time;
}
