/*
 * Renders a table of units, brokerage and bonus from a mixed list in which String entries are
 * header rows and every other entry must be a Structure. createHolder inflates one row layout for
 * both kinds, and bindHolder passes the adapter's context and the item to
 * StructureViewHolder.bind. bind stores the context first, because applyLabelStyle and
 * applyValueStyle read it back from that field to resolve colors and text size. Header rows take
 * their text from string resources and one style; data rows take the Structure's values and a
 * second style.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.util.TypedValue;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.model.Structure;

import java.util.ArrayList;

public final class StructureAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Holds Strings and Structures. Any other type fails the Structure cast in bind with a
     * ClassCastException.
     */
    private final ArrayList<Object> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((StructureAdapter.StructureViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.createHolder(parent, viewType);
    }

    /**
     * There is one view type; whether a row is a header or data is decided only at bind time.
     */
    public  StructureAdapter.StructureViewHolder createHolder(ViewGroup mViewGroup, int mI) {
        Intrinsics.checkParameterIsNotNull(mViewGroup, "mViewGroup");
        View view = LayoutInflater.from(this.context).inflate(
                2131558770, mViewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater\n         \u2026       mViewGroup, false)");
        return new StructureAdapter.StructureViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The position indexes the list directly, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public void bindHolder(StructureAdapter.StructureViewHolder mViewHolderClass, int mPosition) {
        Intrinsics.checkParameterIsNotNull(mViewHolderClass, "mViewHolderClass");
        Context currentContext = this.context;
        Object item = this.items.get(mPosition);
        Intrinsics.checkExpressionValueIsNotNull(item, "mList[mPosition]");
        mViewHolderClass.bind(currentContext, item);
    }

    public StructureAdapter(Context mContext, ArrayList<Object> mList) {
        super();
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mList, "mList");
        this.context = mContext;
        this.items = mList;
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter. The context and item fields
     * hold the values from the latest bind.
     */
    public final class StructureViewHolder extends RecyclerView.ViewHolder {
 
        private View rootView;
        private Context context;
        private Object item;

        // A String item is the header row; otherwise the item is a Structure row
        public final void bind(Context mContext, Object mObject) {
            Intrinsics.checkParameterIsNotNull(mContext, "mContext");
            Intrinsics.checkParameterIsNotNull(mObject, "mObject");
            // The context must be stored before the style helpers run, because they read it from
            // this field and throw if it is null.
            this.context = mContext;
            this.item = mObject;
            // The String's own text is never shown; header labels come from resources. For a list
            // ["header", s1, s2], row 0 shows the three labels and rows 1 and 2 show the values of
            // s1 and s2.
            if(mObject instanceof String) {
                String unitLabel = mContext.getString(R.string.unit_text);
                Intrinsics.checkExpressionValueIsNotNull(unitLabel, "mContext\n               \u2026tring(R.string.unit_text)");
                TextView unitView = (TextView)this.rootView.findViewById(R.id.mUnitTV);
                Intrinsics.checkExpressionValueIsNotNull(unitView, "mViewItem.mUnitTV");
                this.applyLabelStyle(unitLabel, unitView);
                String brokerageLabel = mContext.getString(R.string.brokerage_text);
                Intrinsics.checkExpressionValueIsNotNull(brokerageLabel, "mContext\n               \u2026(R.string.brokerage_text)");
                TextView brokerageView = (TextView)this.rootView.findViewById(R.id.mBrokerageTV);
                Intrinsics.checkExpressionValueIsNotNull(brokerageView, "mViewItem.mBrokerageTV");
                this.applyLabelStyle(brokerageLabel, brokerageView);
                String bonusLabel = mContext.getString(R.string.bonus_text);
                Intrinsics.checkExpressionValueIsNotNull(bonusLabel, "mContext\n               \u2026ring(R.string.bonus_text)");
                TextView bonusView = (TextView)this.rootView.findViewById(R.id.mBonusTV);
                Intrinsics.checkExpressionValueIsNotNull(bonusView, "mViewItem.mBonusTV");
                this.applyLabelStyle(bonusLabel, bonusView);
            } else {
                // Every item that is not a String is treated as a Structure, and this cast is
                // where a wrong type fails.
                Structure structure = (Structure)mObject;
                String units = structure.getUnits();
                TextView unitView = (TextView)this.rootView.findViewById(R.id.mUnitTV);
                Intrinsics.checkExpressionValueIsNotNull(unitView, "mViewItem.mUnitTV");
                // Each cell gets its text and also its color, background and size, so a recycled
                // holder that last showed a header does not keep the header styling.
                this.applyValueStyle(units, unitView);
                String brokerage = structure.getBrokerage();
                TextView brokerageView = (TextView)this.rootView.findViewById(R.id.mBrokerageTV);
                Intrinsics.checkExpressionValueIsNotNull(brokerageView, "mViewItem.mBrokerageTV");
                this.applyValueStyle(brokerage, brokerageView);
                String bonus = structure.getBonus();
                TextView bonusView = (TextView)this.rootView.findViewById(R.id.mBonusTV);
                Intrinsics.checkExpressionValueIsNotNull(bonusView, "mViewItem.mBonusTV");
                this.applyValueStyle(bonus, bonusView);
            }

        }

        /**
         * Header style: the text, then the text color, background color and text size from fixed
         * color and dimension resources, each resolved through the stored context.
         */
        private final void applyLabelStyle(String mString, TextView mTextView) {
            mTextView.setText(mString);
            Context currentContext = this.context;
            if(currentContext == null) {
                Intrinsics.throwNpe();
            }

            mTextView.setTextColor(ContextCompat.getColor(currentContext, 2131099738));
            currentContext = this.context;
            if(currentContext == null) {
                Intrinsics.throwNpe();
            }

            mTextView.setBackgroundColor(ContextCompat.getColor(currentContext, 2131099958));
            currentContext = this.context;
            if(currentContext == null) {
                Intrinsics.throwNpe();
            }

            // getDimension already returns pixels, so the size is not scaled a second time.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentContext.getResources().getDimension(2131165365));
        }

        /**
         * Data-row style: the same steps as applyLabelStyle but with a different color pair and
         * dimension. A null value sets empty text.
         */
        private final void applyValueStyle(String mValue, TextView mTextView) {
            mTextView.setText(mValue);
            Context currentContext = this.context;
            if(currentContext == null) {
                Intrinsics.throwNpe();
            }

            mTextView.setTextColor(ContextCompat.getColor(currentContext, 2131099739));
            currentContext = this.context;
            if(currentContext == null) {
                Intrinsics.throwNpe();
            }

            mTextView.setBackgroundColor(ContextCompat.getColor(currentContext, 2131099959));
            currentContext = this.context;
            if(currentContext == null) {
                Intrinsics.throwNpe();
            }

            // The size is set in pixels, as in applyLabelStyle, but from a different dimension
            // resource, which is what makes data cells differ in size from header cells.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentContext.getResources().getDimension(2131165367));
        }

        /**
         * The row view is kept so that bind can look up the three cells on every call.
         */
        public StructureViewHolder(View mViewItem) {
            super(mViewItem);
            Intrinsics.checkParameterIsNotNull(mViewItem, "mViewItem");
            this.rootView = mViewItem;
        }
    }
}
