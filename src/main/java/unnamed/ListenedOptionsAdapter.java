/*
 * RecyclerView adapter that shows each SearchFilterPrefBhkAndCategoryOptions entry as a
 * RadioButton and reports taps to an ItemClickListener instead of changing any state itself.
 * onCreateViewHolder inflates the row layout, and the holder wires its click handler once.
 * onBindViewHolder copies the entry's checked flag, label and key onto the button, storing the key
 * as the view tag. On a tap the holder reads that tag back and passes it with the adapter position
 * to the listener, which decides what changes.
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

public final class ListenedOptionsAdapter extends RecyclerView.Adapter {
   private final Context mContext;
   /**
    * The caller's list is kept by reference, not copied, so its later changes show once the
    * adapter is notified.
    */
   private final ArrayList<SearchFilterPrefBhkAndCategoryOptions> mList;
   private final ItemClickListener itemClickListener;

   public final ItemClickListener getItemClickListener() {
      return this.itemClickListener;
   }

   public ListenedOptionsAdapter(Context mContext, ArrayList<SearchFilterPrefBhkAndCategoryOptions> mList, ItemClickListener mItemClickListener) {
      Intrinsics.checkParameterIsNotNull(mContext, "mContext");
      Intrinsics.checkParameterIsNotNull(mList, "mList");
      Intrinsics.checkParameterIsNotNull(mItemClickListener, "mItemClickListener");
      this.mContext = mContext;
      this.mList = mList;
      this.itemClickListener = mItemClickListener;
   }

   public OptionViewHolder createOptionViewHolder(ViewGroup parent, int i) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      // The row layout is referenced by its numeric id and must contain a RadioButton with id
      // mItemId, because both the holder and the bind step look it up.
      View v = LayoutInflater.from(this.mContext).inflate(2131558473, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(v, "LayoutInflater.from(mCon…           parent, false)");
      return new OptionViewHolder(v);
   }

   @Override
   public int getItemCount() {
      return this.mList.size();
   }

   public void bindOptionViewHolder(OptionViewHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      RadioButton button = (RadioButton)holder.getItemView().findViewById(R.id.mItemId);
      Intrinsics.checkExpressionValueIsNotNull(button, "holder.view.mItemId");
      // The checked state is set from the data on every bind, so a recycled row never keeps the
      // previous item's selection.
      boolean checked = this.mList.get(position).isItemChecked();
      button.setChecked(checked);
      button = (RadioButton)holder.getItemView().findViewById(R.id.mItemId);
      Intrinsics.checkExpressionValueIsNotNull(button, "holder.view.mItemId");
      button.setText(this.mList.get(position).getLabel());
      button = (RadioButton)holder.getItemView().findViewById(R.id.mItemId);
      Intrinsics.checkExpressionValueIsNotNull(button, "holder.view.mItemId");
      // The key is stored as the tag because the click handler only has the view to read from. The
      // key must be non-null, since the handler calls toString on it.
      Object key = this.mList.get(position).getKey();
      button.setTag(key);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      OptionViewHolder holder = this.createOptionViewHolder(parent, viewType);
      return (RecyclerView.ViewHolder)holder;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindOptionViewHolder((OptionViewHolder)holder, position);
   }

   public final class OptionViewHolder extends RecyclerView.ViewHolder {
      /**
       * This holds the same view that the ViewHolder constructor already stores in its own
       * itemView field.
       */
      private final View itemView;

      public OptionViewHolder(View view) {
         super(view);
         Intrinsics.checkParameterIsNotNull(view, "view");
         this.itemView = view;
         ((RadioButton)this.itemView.findViewById(R.id.mItemId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               ItemClickListener listener = ListenedOptionsAdapter.this.getItemClickListener();
               // The listener gets whatever value this returns, which can be
               // RecyclerView.NO_POSITION (-1) while an adapter update is waiting for layout.
               int adapterPosition = OptionViewHolder.this.getAdapterPosition();
               RadioButton button = (RadioButton)OptionViewHolder.this.getItemView().findViewById(R.id.mItemId);
               Intrinsics.checkExpressionValueIsNotNull(button, "view.mItemId");
               listener.onItemClick(adapterPosition, button.getTag().toString());
            }
         });
      }

      public final View getItemView() {
         return this.itemView;
      }
   }
}
