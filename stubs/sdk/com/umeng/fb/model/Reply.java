// Stand-in for the Umeng feedback SDK: one message of the feedback conversation.
package com.umeng.fb.model;

public class Reply {
    public String type;
    public String content_type;
    public String content;
    public String reply_id;
    public long created_at;
}
