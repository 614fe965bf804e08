package com.obrinor.app.model;

/**
 * 评论草稿保存数据格式
 */

public class CommentDraftBean {
    /** 回复的@ID */
    public String parentId;
    /** 评论内容 */
    public String content;
    /** 创建草稿时间 */
    public long time;
    /** 评论人 */
    public String userId;
}
