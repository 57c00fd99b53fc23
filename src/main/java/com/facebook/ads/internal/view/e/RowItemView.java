/*
 * A TextView whose setItem shows the given string as its text.
 */
package com.facebook.ads.internal.view.e;

import android.content.Context;
import android.widget.TextView;

/**
 * A view that shows one string.
 */
public class RowItemView extends TextView {

   public RowItemView(Context context) {
      super(context);
   }

   public void setItem(String text) {
      this.setText(text);
   }
}
