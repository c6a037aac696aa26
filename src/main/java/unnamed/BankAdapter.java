/*
 * Shows a list of LoanProviderBanks as rows with a name, an interest text and a logo image.
 * RecyclerView's create and bind callbacks forward to createHolder and bindHolder. bindHolder
 * passes the adapter's context and the bank at the position to BankViewHolder.bind, which writes
 * the three views. Logos load through GlideImageLoader's builder; for a row without a logo,
 * Glide's clear cancels any request on that ImageView and empties it.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;

import in.oku.xell.model.LoanProviderBanks;

import java.util.ArrayList;

public final class BankAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList<LoanProviderBanks> banks;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((BankAdapter.BankViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.createHolder(parent, viewType);
    }

    /**
     * The view type is ignored, since every row uses the same layout. The layout is inflated with
     * attachToRoot false so that RecyclerView can attach the row itself.
     */
    public  BankAdapter.BankViewHolder createHolder(ViewGroup mViewGroup, int mI) {
        Intrinsics.checkParameterIsNotNull(mViewGroup, "mViewGroup");
        View view = LayoutInflater.from(this.context).inflate(
                2131558767, mViewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(mCon\u2026       mViewGroup, false)");
        BankAdapter.BankViewHolder holder = new BankAdapter.BankViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return this.banks.size();
    }

    /**
     * The adapter's context is passed in on every bind, so the holder always works with the
     * context the adapter was built with.
     */
    public void bindHolder(BankAdapter.BankViewHolder mViewHolderClass, int mListPosition) {
        Intrinsics.checkParameterIsNotNull(mViewHolderClass, "mViewHolderClass");
        Context currentContext = this.context;
        Object bank = this.banks.get(mListPosition);
        Intrinsics.checkExpressionValueIsNotNull(bank, "mList[mListPosition]");
        mViewHolderClass.bind(currentContext, (LoanProviderBanks)bank);
    }

    public BankAdapter(Context mContext, ArrayList<LoanProviderBanks> mList) {
        super();
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mList, "mList");
        this.context = mContext;
        this.banks = mList;
    }

    /**
     * This is an inner class, so each holder keeps a reference to its adapter. The bank and
     * context fields hold the values from the latest bind call.
     */
    public final class BankViewHolder extends RecyclerView.ViewHolder {
        private LoanProviderBanks bank;
        private Context context;
        private final View rootView;

        public final void bind(Context mContext, LoanProviderBanks mEntity) {
            Intrinsics.checkParameterIsNotNull(mContext, "mContext");
            Intrinsics.checkParameterIsNotNull(mEntity, "mEntity");
            // These fields are stored before any view is written, so they always describe the item
            // currently bound.
            this.context = mContext;
            this.bank = mEntity;
            // Each field is written only when its value is non-empty. An empty name leaves the
            // view's current content as it is; an empty offer or logo clears it.
            if(!TextUtils.isEmpty(mEntity.getName())) {
                TextView nameView = (TextView)this.rootView.findViewById(R.id.mBankNameTV);
                Intrinsics.checkExpressionValueIsNotNull(nameView, "mItemView.mBankNameTV");
                nameView.setText(mEntity.getName());
            }

            if(!TextUtils.isEmpty(mEntity.getInterest())) {
                TextView offerView = (TextView)this.rootView.findViewById(R.id.mBankOfferTV);
                Intrinsics.checkExpressionValueIsNotNull(offerView, "mItemView.mBankOfferTV");
                offerView.setText(mEntity.getInterest());
            } else {
                TextView offerView = (TextView)this.rootView.findViewById(R.id.mBankOfferTV);
                Intrinsics.checkExpressionValueIsNotNull(offerView, "mItemView.mBankOfferTV");
                offerView.setText("");
            }

            if(!TextUtils.isEmpty(mEntity.getBankLogo())) {
                String logoUrl = mEntity.getBankLogo();
                ImageView logoView = (ImageView)this.rootView.findViewById(R.id.mBankIV);
                Intrinsics.checkExpressionValueIsNotNull(logoView, "mItemView.mBankIV");
                // The same drawable is used as placeholder and as error image, so a failed load
                // looks the same as one still in progress. FIT_CENTER keeps the whole logo inside
                // the view.
                GlideImageLoader.GlideWrapperBuilder request = new GlideImageLoader.GlideWrapperBuilder(logoUrl, logoView, mContext);
                request.setScaleType(GlideImageLoader.ScaleType.FIT_CENTER);
                request.setPlaceholder(ContextCompat.getDrawable(mContext, 2131230872));
                request.setErrorPlaceholder(ContextCompat.getDrawable(mContext, 2131230872));
                request.setTransformResId(4);
                request.load();
            } else {
                // Clearing matters because holders are recycled. Without it, a bank with no logo
                // would keep the previous bank's image, or receive a late result from an earlier
                // request on this view.
                Glide.with(mContext).clear((ImageView)this.rootView.findViewById(R.id.mBankIV));
            }

        }

        /**
         * The row view is kept so that bind can look up its child views.
         */
        public BankViewHolder(View mItemView) {
            super(mItemView);
            Intrinsics.checkParameterIsNotNull(mItemView, "mItemView");
            this.rootView = mItemView;
        }
    }
}
