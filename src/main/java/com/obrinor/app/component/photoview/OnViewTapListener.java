/*
 * Callback that MyGPUImageVew invokes on tap release with the touch coordinates.
 */
package com.obrinor.app.component.photoview;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
