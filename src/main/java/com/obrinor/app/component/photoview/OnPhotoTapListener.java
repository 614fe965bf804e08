/*
 * Single-method callback taking a view plus x and y floats.
 */
package com.obrinor.app.component.photoview;

import android.view.View;

public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
