package com.obrinor.app.event;

import com.obrinor.app.model.PublishBean;

/**
 * Posted by the publish screens; FeedFragment uploads and publishes data. type: 1 photo, 2 video,
 * 3 article.
 */
public class PublishEvent {
    private int type;
    private PublishBean data;

    public PublishEvent(int type, PublishBean data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public PublishBean getData() {
        return data;
    }
}
