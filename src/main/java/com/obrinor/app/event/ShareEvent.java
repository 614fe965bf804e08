/*
 * Event reporting a share outcome on a third-party platform, with a source code and the shared
 * item's id.
 */
package com.obrinor.app.event;

import com.obrinor.app.business.thirdplatform.ThirdPlatform;

public class ShareEvent {
    public ThirdPlatform.PlatformType platformType;
    public boolean success; // 分享是否成功
    public int sourceType; // 分享来源
    public long id; // share id

    /**
     * Note the argument order: id comes before source.
     */
    public ShareEvent(ThirdPlatform.PlatformType platformType, boolean success, long id, int source) {
        this.platformType = platformType;
        this.success = success;
        this.sourceType = source;
        this.id = id;
    }
}
