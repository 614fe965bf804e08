package com.obrinor.app.model;

import java.io.Serializable;

/**
 * Answer to the video upload init call: the id of the new video and the absolute URL to upload
 * the file to.
 */
public class VideoInitInfo implements Serializable {
    public Long videoId;
    public String videoUnique;
    public String uploadUrl;
}
