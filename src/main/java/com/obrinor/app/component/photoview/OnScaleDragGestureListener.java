package com.obrinor.app.component.photoview;

/**
 * Callbacks for drag, fling and pinch-scale gestures, and for the end of a scale.
 */
public interface OnScaleDragGestureListener {

	/**
	 * 拖拽处理
	 * @param dx 
	 * @param dy
	 */
	public void onDrag(float dx, float dy);

	/**
	 * 多点触摸手指抬高事件处理
	 * @param velocityX
	 * @param velocityY
	 */
	public void onFling(float startX, float startY, float velocityX,
			float velocityY);

	/**
	 * 多点触摸的缩放监听
	 * @param scaleFactor
	 * @param focusX
	 * @param focusY
	 */
	public void onScale(float scaleFactor, float focusX, float focusY);
	

	/**
	 * 缩放结束回调处理
	 */
	public void onScaleEnd();
}
