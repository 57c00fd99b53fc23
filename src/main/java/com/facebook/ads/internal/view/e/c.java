package com.facebook.ads.internal.view.e;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter that lays out one string per item in a horizontal row. Margin b sits between items, and
 * the two outer ends get four times that.
 */
public class c extends RecyclerView.Adapter<e> {

   private final List<String> a;
   private final int b;

   c(List<String> items, int margin) {
      this.a = items;
      this.b = margin;
   }

   public e a(ViewGroup parent, int viewType) {
      d view = new d(parent.getContext());
      return new e(view);
   }

   public void a(e holder, int position) {
      String text = this.a.get(position);
      // Width wraps the content and height fills the parent. For example, with b = 8 the first
      // item has a left margin of 32, the inner gaps are 8 and the last item has a right margin of
      // 32.
      ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-2, -1);
      // The first and last items get a wider outer margin
      int leftMargin;
      if(position == 0) {
         leftMargin = this.b * 4;
      } else {
         leftMargin = this.b;
      }

      int rightMargin;
      // With a single item, position 0 is also the last one, so that item gets the wide margin on
      // both sides.
      if(position >= this.getItemCount() - 1) {
         rightMargin = this.b * 4;
      } else {
         rightMargin = this.b;
      }

      params.setMargins(leftMargin, 0, rightMargin, 0);
      holder.a().setLayoutParams(params);
      holder.a().a(text);
   }

   public int getItemCount() {
      return this.a.size();
   }

   /**
    * The RecyclerView callbacks only forward to a(...), so any binding change belongs there.
    */
   public void onBindViewHolder(e holder, int position) {
      this.a(holder, position);
   }

   public e onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.a(parent, viewType);
   }
}
