/*
 * Returns a header View for each RecyclerView position, and exposes invalidate.
 */
package com.obrinor.app.component.stickyrecyclerview.caching;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface HeaderProvider {

  View getHeader(RecyclerView parent, int position);

  void invalidate();
}
