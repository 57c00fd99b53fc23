/*
 * Holds a RowItemView typed, so the adapter sets its margins and text without a cast.
 */
package com.facebook.ads.internal.view.e;

import android.support.v7.widget.RecyclerView;

/**
 * The view holder of one RowItemView.
 */
public class RowItemHolder extends RecyclerView.ViewHolder {

   private final RowItemView view;

   public RowItemHolder(RowItemView view) {
      super(view);
      this.view = view;
   }

   public RowItemView getView() {
      return this.view;
   }
}
