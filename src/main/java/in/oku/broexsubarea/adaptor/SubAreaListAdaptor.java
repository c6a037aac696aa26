/*
 * Shows SubAreaEntity rows in a RecyclerView, each with an icon, a highlighted name, an optional
 * subtext line and a checkbox. The adapter keeps the caller's list by reference, so getItemCount
 * and binding always read its current contents. Binding only reads each entity's checkFlag. Taps
 * on the checkbox or on the whole row are passed as positions to the SubAreaItemClick, which must
 * update the entity and notify the adapter itself.
 */
package in.oku.broexsubarea.adaptor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.broexsubarea.SubAreaItemClick;
import in.oku.broexsubarea.entity.SubAreaEntity;

import java.util.ArrayList;

import unnamed.CommonUtils;
import unnamed.DrawableTintBuilder;
import kotlin.jvm.internal.Intrinsics;
import in.oku.broex.R;

public final class SubAreaListAdaptor extends RecyclerView.Adapter<SubAreaListAdaptor.ResultHolderClass> {
    private final Context mContext;
    /**
     * This is the caller's list itself, not a copy, so changes the caller makes appear once the
     * adapter is notified.
     */
    private final ArrayList<SubAreaEntity> mList;
    private final SubAreaItemClick mSubAreaItemClick;

    public SubAreaListAdaptor(Context mContext, ArrayList<SubAreaEntity> mList, SubAreaItemClick subAreaItemClick) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mList, "mList");
        Intrinsics.checkParameterIsNotNull(subAreaItemClick, "mSubAreaItemClick");
        this.mContext = mContext;
        this.mList = mList;
        this.mSubAreaItemClick = subAreaItemClick;
    }

    @Override
    public ResultHolderClass onCreateViewHolder(ViewGroup parent, int i) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so that the layout's own params are applied.
        final View view = LayoutInflater.from(mContext)
                .inflate(2131558752, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater\n         …                   false)");
        return new ResultHolderClass(view);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(ResultHolderClass holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Rows whose subText equals this string resource get a tinted icon, and all others get a
        // plain drawable. Both branches set the image, because a recycled view would otherwise
        // keep the previous row's icon.
        if (Intrinsics.areEqual(mContext.getString(2131821001), mList.get(position).getSubText())) {
            new DrawableTintBuilder(mContext)
                    .setTintColor(2131099814)
                    .setDrawable(2131231182)
                    .build()
                    .into((ImageView) holder.itemView.findViewById(R.id.mLocationOrProjectIV));
        } else {
            ((ImageView) holder.itemView.findViewById(R.id.mLocationOrProjectIV)).
                    setImageDrawable(ContextCompat.
                            getDrawable(mContext, 2131231260));
        }

        TextView mSubAreaValueTV = holder.itemView.findViewById(R.id.mSubAreaValueTV);
        Intrinsics.checkExpressionValueIsNotNull(mSubAreaValueTV, "holder.itemView.mSubAreaValueTV");
        mSubAreaValueTV.setText(CommonUtils.Helper.
                highlightSegments(mList.get(position).getFormattedDN(), 2131099656));
        // An empty or null subText hides the line with GONE, so it takes no space. The visible
        // branch must set VISIBLE again, because the view may come from a row that was hidden.
        if (!TextUtils.isEmpty(mList.get(position).getSubText())) {
            TextView mLocationOrProjectTV = holder.itemView.findViewById(R.id.mLocationOrProjectTV);
            Intrinsics.checkExpressionValueIsNotNull(mLocationOrProjectTV, "holder.itemView.mLocationOrProjectTV");
            mLocationOrProjectTV.setVisibility(View.VISIBLE);
            TextView mLocationOrProjectTV2 = holder.itemView.findViewById(R.id.mLocationOrProjectTV);
            Intrinsics.checkExpressionValueIsNotNull(mLocationOrProjectTV2, "holder.itemView.mLocationOrProjectTV");
            mLocationOrProjectTV2.setText(mList.get(position).getSubText());
        } else {
            TextView mLocationOrProjectTV3 = holder.itemView.findViewById(R.id.mLocationOrProjectTV);
            Intrinsics.checkExpressionValueIsNotNull(mLocationOrProjectTV3, "holder.itemView.mLocationOrProjectTV");
            mLocationOrProjectTV3.setVisibility(View.GONE);
        }
        CheckBox mCheckBox = holder.itemView.findViewById(R.id.mCheckBox);
        Intrinsics.checkExpressionValueIsNotNull(mCheckBox, "holder.itemView.mCheckBox");
        // The checkbox is reset from checkFlag on every bind, so a toggle the user made is lost on
        // rebind unless the listener has updated the entity.
        mCheckBox.setChecked(mList.get(position).isCheckFlag());
    }

    public final Context getMContext() {
        return mContext;
    }

    public final ArrayList<SubAreaEntity> getMList() {
        return mList;
    }

    public final SubAreaItemClick getMSubAreaItemClick() {
        return mSubAreaItemClick;
    }

    /**
     * Declared as an inner, non-static class so its click listeners can reach the outer adapter's
     * SubAreaItemClick.
     */
    public final class ResultHolderClass extends RecyclerView.ViewHolder {
        public ResultHolderClass(View mItemView) {
            super(mItemView);
            Intrinsics.checkParameterIsNotNull(mItemView, "mItemView");
            ((CheckBox) mItemView.findViewById(R.id.mCheckBox)).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the
                            // row is being removed or before layout, so the listener must check
                            // the value before indexing mList.
                            getMSubAreaItemClick().onClick(
                                    getAdapterPosition());
                        }
                    });

            ((ConstraintLayout) mItemView.findViewById(R.id.mMainCL)).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            getMSubAreaItemClick().onClick(
                                    getAdapterPosition());
                        }
                    });

        }
    }

}
