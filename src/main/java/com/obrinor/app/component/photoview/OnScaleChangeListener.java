/*
 * Callback taking a scale factor and a focus point's x and y.
 */
package com.obrinor.app.component.photoview;

public interface OnScaleChangeListener {

    public void onScaleChange(float scaleFactor, float focusX, float focusY);
}
