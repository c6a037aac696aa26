/*
 * RecyclerView adapter that shows SearchFilterPrefBhkAndCategoryOptions entries as RadioButtons
 * whose taps flip the entry's checked flag in the list itself. Binding copies the checked flag,
 * label and key from the entry onto the button. A click toggles the flag in the shared list and
 * asks RecyclerView to rebind that row, so the data, not the widget, holds the selection. Callers
 * read the chosen options back through getOptions, which returns the same list that was passed in.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.entity.SearchFilterPrefBhkAndCategoryOptions;

import java.util.ArrayList;

public final class OptionsAdapter extends RecyclerView.Adapter {
   private final Context mContext;
   private final ArrayList<SearchFilterPrefBhkAndCategoryOptions> options;

   public OptionsAdapter.OptionViewHolder createOptionViewHolder(ViewGroup parent, int i) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      View v = LayoutInflater.from(this.mContext).inflate(2131558473, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(v, "LayoutInflater.from(mCon…           parent, false)");
      return new OptionViewHolder(v);
   }

   @Override
   public int getItemCount() {
      return this.options.size();
   }

   public void bindOptionViewHolder(OptionViewHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      RadioButton button = (RadioButton)holder.getItemView().findViewById(R.id.mItemId);
      Intrinsics.checkExpressionValueIsNotNull(button, "holder.view.mItemId");
      // The checked flag, label and key are all taken from the entry on each bind, so a recycled
      // row shows the current item's data.
      boolean checked = this.options.get(position).isItemChecked();
      button.setChecked(checked);
      button = (RadioButton)holder.getItemView().findViewById(R.id.mItemId);
      Intrinsics.checkExpressionValueIsNotNull(button, "holder.view.mItemId");
      String label = this.options.get(position).getLabel();
      button.setText(label);
      button = (RadioButton)holder.getItemView().findViewById(R.id.mItemId);
      Intrinsics.checkExpressionValueIsNotNull(button, "holder.view.mItemId");
      Object key = this.options.get(position).getKey();
      button.setTag(key);
   }

   public final ArrayList<SearchFilterPrefBhkAndCategoryOptions> getOptions() {
      return this.options;
   }

   public OptionsAdapter(Context mContext, ArrayList<SearchFilterPrefBhkAndCategoryOptions> mList) {
      Intrinsics.checkParameterIsNotNull(mContext, "mContext");
      Intrinsics.checkParameterIsNotNull(mList, "mList");
      this.mContext = mContext;
      this.options = mList;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return (RecyclerView.ViewHolder)this.createOptionViewHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindOptionViewHolder((OptionViewHolder)holder, position);
   }

   public final class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      private final View itemView;

      public final View getItemView() {
         return this.itemView;
      }

      @Override
      public void onClick(View view) {
         // Toggling instead of setting true lets a second tap uncheck an entry. No other entry is
         // changed, so several entries can be checked at once.
         OptionsAdapter.this.getOptions().get(this.getAdapterPosition()).setItemChecked(!OptionsAdapter.this.getOptions().get(this.getAdapterPosition()).isItemChecked());
         // Rebinding makes the widget match the flag. For example, tapping an already checked
         // RadioButton leaves it checked by itself, but once the flag turns false the rebind shows
         // it unchecked.
         OptionsAdapter.this.notifyItemChanged(this.getAdapterPosition());
      }

      public OptionViewHolder(View view) {
         super(view);
         Intrinsics.checkParameterIsNotNull(view, "view");
         this.itemView = view;
         ((RadioButton)this.itemView.findViewById(R.id.mItemId)).setOnClickListener(this);
      }
   }
}
