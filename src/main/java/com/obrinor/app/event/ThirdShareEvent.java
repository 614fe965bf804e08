/*
 * Event reporting whether sharing to a third-party platform succeeded, without a source or id.
 */
package com.obrinor.app.event;

import com.obrinor.app.business.thirdplatform.ThirdPlatform;

public class ThirdShareEvent {
    public ThirdPlatform.PlatformType platformType;
    public boolean success;

    public ThirdShareEvent(ThirdPlatform.PlatformType platformType, boolean success) {
        this.platformType = platformType;
        this.success = success;
    }
}
