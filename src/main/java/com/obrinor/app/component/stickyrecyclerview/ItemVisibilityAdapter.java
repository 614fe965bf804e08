package com.obrinor.app.component.stickyrecyclerview;

/**
 * Reports, for each position, whether that item can ever be visible.
 */
public interface ItemVisibilityAdapter {

  /**
   * 显示或隐藏指定的位置项目
   *
   * @return True if the item should be visible, false if its position is
   * guaranteed never to be visible
   */
  boolean isPositionVisible(int position);
}
