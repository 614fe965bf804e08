/*
 * Reports a RecyclerView's orientation and whether its layout is reversed.
 */
package com.obrinor.app.component.stickyrecyclerview.util;

import android.support.v7.widget.RecyclerView;

public interface OrientationProvider {

  int getOrientation(RecyclerView recyclerView);

  boolean isReverseLayout(RecyclerView recyclerView);
}
