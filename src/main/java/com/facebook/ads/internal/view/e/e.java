package com.facebook.ads.internal.view.e;

import android.support.v7.widget.RecyclerView;

/**
 * The view holder of one d.
 */
public class e extends RecyclerView.ViewHolder {

   private final d a;

   public e(d view) {
      super(view);
      this.a = view;
   }

   public d a() {
      return this.a;
   }
}
