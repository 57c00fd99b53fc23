package com.facebook.ads.internal.view.e;

import android.content.Context;
import android.widget.TextView;

/**
 * A view that shows one string.
 */
public class d extends TextView {

   public d(Context context) {
      super(context);
   }

   public void a(String text) {
      this.setText(text);
   }
}
