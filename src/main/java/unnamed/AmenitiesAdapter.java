/*
 * Binds a list of amenity strings to a RecyclerView, one inflated row per string. RecyclerView's
 * onCreateViewHolder and onBindViewHolder forward to createHolder and bindHolder. bindHolder reads
 * the string at the position from the list given to the constructor and passes it to the holder's
 * setAmenityText, which shows or hides the value view. getItemCount reads the list's size at the
 * moment it is called, so it follows whatever the shared list holds then.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class AmenitiesAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<String> items;

    public static final class AmenityViewHolder extends RecyclerView.ViewHolder {
        private View rootView;


        /**
         * An empty string hides the value view with GONE, so the row takes no space for it. A
         * non-empty string sets VISIBLE again before writing the text, because a recycled holder
         * may still be hidden from an earlier empty item.
         */
        public final void setAmenityText(String mString) {
            Intrinsics.checkParameterIsNotNull(mString, "mString");
            CharSequence subSeq = mString;
            if(!TextUtils.isEmpty(subSeq)) {
                TextView valueView = (TextView)this.rootView.findViewById(R.id.mAmenitiesValueTV);
                Intrinsics.checkExpressionValueIsNotNull(valueView, "mItemView.mAmenitiesValueTV");
                valueView.setVisibility(View.VISIBLE);
                TextView textView = (TextView)this.rootView.findViewById(R.id.mAmenitiesValueTV);
                Intrinsics.checkExpressionValueIsNotNull(textView, "mItemView.mAmenitiesValueTV");
                textView.setText(subSeq);
            } else {
                TextView hiddenView = (TextView)this.rootView.findViewById(R.id.mAmenitiesValueTV);
                Intrinsics.checkExpressionValueIsNotNull(hiddenView, "mItemView.mAmenitiesValueTV");
                hiddenView.setVisibility(View.GONE);
            }

        }

        /**
         * The row view is kept so that setAmenityText can look up the value view on each bind.
         */
        public AmenityViewHolder(View mItemView) {
            super(mItemView);
            Intrinsics.checkParameterIsNotNull(mItemView, "mItemView");
            this.rootView = mItemView;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because this adapter has one view type and every holder comes from
        // createHolder.
        this.bindHolder((AmenitiesAdapter.AmenityViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.createHolder(parent, viewType);
    }

    /**
     * The view type argument is ignored. The layout is inflated with attachToRoot false because
     * RecyclerView attaches the row itself; the parent is used only for layout params.
     */
    public  AmenityViewHolder createHolder(ViewGroup mViewGroup, int mI) {
        Intrinsics.checkParameterIsNotNull(mViewGroup, "mViewGroup");
        View view = LayoutInflater.from(this.context).inflate(
                2131558766, mViewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(mCon\u2026       mViewGroup, false)");
        return new AmenitiesAdapter.AmenityViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindHolder(AmenitiesAdapter.AmenityViewHolder mViewHolderClass, int mPosition) {
        Intrinsics.checkParameterIsNotNull(mViewHolderClass, "mViewHolderClass");
        // The position indexes the list directly, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        Object item = this.items.get(mPosition);
        Intrinsics.checkExpressionValueIsNotNull(item, "mList[mPosition]");
        mViewHolderClass.setAmenityText((String) item);
    }



    public AmenitiesAdapter(Context mContext, ArrayList<String> mList) {
        super();
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mList, "mList");
        this.context = mContext;
        this.items = mList;
    }
}
