/*
 * Holds the title and icon resource for one share-target item.
 */
package com.obrinor.app.business.share;

/**
 * 分享视图item
 */
 class  ShareAdaItem {
    public int imgResId;
    public String title;
    public  ShareAdaItem(String mTitle,int mImgResId){
        this.title = mTitle;
        this.imgResId = mImgResId;
    }
}
