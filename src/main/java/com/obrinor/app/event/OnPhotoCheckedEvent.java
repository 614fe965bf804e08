/*
 * Event carrying the Uri of a photo that was checked.
 */
package com.obrinor.app.event;

import android.net.Uri;

public class OnPhotoCheckedEvent extends BaseEvent {
    public OnPhotoCheckedEvent(Uri uri) {
        this.photoUri = uri;
    }

    public Uri photoUri;
}
