package com.facebook.ads.internal.view.e;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter that lays out one string per item in a horizontal row. The margin sits between items, and
 * the two outer ends get four times that.
 */
public class RowAdapter extends RecyclerView.Adapter<RowItemHolder> {

   /**
    * The list is kept by reference; after changing it the adapter must be notified.
    */
   private final List<String> items;
   private final int margin;

   RowAdapter(List<String> items, int margin) {
      this.items = items;
      this.margin = margin;
   }

   /**
    * viewType is ignored; every item uses the same view.
    */
   public RowItemHolder createHolder(ViewGroup parent, int viewType) {
      RowItemView view = new RowItemView(parent.getContext());
      return new RowItemHolder(view);
   }

   public void bindHolder(RowItemHolder holder, int position) {
      String text = this.items.get(position);
      // Width wraps the content and height fills the parent. For example, with a margin of 8 the first
      // item has a left margin of 32, the inner gaps are 8 and the last item has a right margin of
      // 32.
      ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-2, -1);
      // The first and last items get a wider outer margin
      int leftMargin;
      if(position == 0) {
         leftMargin = this.margin * 4;
      } else {
         leftMargin = this.margin;
      }

      int rightMargin;
      // With a single item, position 0 is also the last one, so that item gets the wide margin on
      // both sides.
      if(position >= this.getItemCount() - 1) {
         rightMargin = this.margin * 4;
      } else {
         rightMargin = this.margin;
      }

      // Vertical margins are zero; only horizontal spacing is set.
      params.setMargins(leftMargin, 0, rightMargin, 0);
      // New params on every bind, so a recycled view never keeps the margins of its earlier
      // position.
      holder.getView().setLayoutParams(params);
      holder.getView().setItem(text);
   }

   public int getItemCount() {
      return this.items.size();
   }

   /**
    * The RecyclerView callbacks only forward to createHolder and bindHolder, so any binding change belongs there.
    */
   public void onBindViewHolder(RowItemHolder holder, int position) {
      this.bindHolder(holder, position);
   }

   public RowItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createHolder(parent, viewType);
   }
}
