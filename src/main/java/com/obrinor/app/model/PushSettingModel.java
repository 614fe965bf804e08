/*
 * Push setting entry that adds an item type and a privacy value to IdBean.
 */
package com.obrinor.app.model;

/**
 * 推送设置 model
 *
 * */
public class PushSettingModel extends IdBean{
	 public int itemType;
	 public int privacy;
}
