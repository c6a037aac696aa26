/*
 * Fills a RecyclerView with gallery tiles from a list of Images; each tile shows a picture with
 * optional price and size text. createHolder inflates the tile, and bindHolder passes the
 * adapter's context and the Images at the position to ImageViewHolder.bind. bind writes price and
 * size, hides the text strip when both are empty, and starts a Glide load through
 * GlideImageLoader's builder for the item's image.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.model.Images;

import java.util.ArrayList;

public final class ImageGalleryAdapter extends  RecyclerView.Adapter {
    private Context context;
    private ArrayList<Images> images;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((ImageGalleryAdapter.ImageViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.createHolder(parent, viewType);
    }

    /**
     * The view type is ignored, and the tile is inflated with attachToRoot false so that
     * RecyclerView can attach it.
     */
    public ImageGalleryAdapter.ImageViewHolder createHolder(ViewGroup mViewGroup, int mI) {
        Intrinsics.checkParameterIsNotNull(mViewGroup, "mViewGroup");
        View view = LayoutInflater.from(this.context).inflate(2131558769, mViewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(mCon\u2026       mViewGroup, false)");
        return new ImageGalleryAdapter.ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    /**
     * The position indexes the list directly; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public void bindHolder(ImageGalleryAdapter.ImageViewHolder mViewHolderClass, int mPosition) {
        Intrinsics.checkParameterIsNotNull(mViewHolderClass, "mViewHolderClass");
        Context currentContext = this.context;
        Object image = this.images.get(mPosition);
        Intrinsics.checkExpressionValueIsNotNull(image, "mList[mPosition]");
        mViewHolderClass.bind(currentContext, (Images)image);
    }

    public ImageGalleryAdapter(Context mContext, ArrayList<Images> mList) {
        super();
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mList, "mList");
        this.context = mContext;
        this.images = mList;
    }

    /**
     * This is an inner class, so each holder keeps a reference to its adapter. rootView is the
     * tile that bind searches for child views.
     */
    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        public final void bind(Context mContext, Images mEntity) {
            Intrinsics.checkParameterIsNotNull(mContext, "mContext");
            Intrinsics.checkParameterIsNotNull(mEntity, "mEntity");
            // Price and size are written when non-empty. An empty one clears the view's text.
            if(!TextUtils.isEmpty(mEntity.getPrice())) {
                TextView priceView = (TextView)this.rootView.findViewById(R.id.mPriceTV);
                Intrinsics.checkExpressionValueIsNotNull(priceView, "mItemView.mPriceTV");
                priceView.setText(mEntity.getPrice());
            } else {
                ((TextView)this.rootView.findViewById(R.id.mPriceTV)).setText("");
            }

            if(!TextUtils.isEmpty(mEntity.getSize())) {
                TextView unitView = (TextView)this.rootView.findViewById(R.id.mUnitTV);
                Intrinsics.checkExpressionValueIsNotNull(unitView, "mItemView.mUnitTV");
                unitView.setText(mEntity.getSize());
            } else {
                ((TextView)this.rootView.findViewById(R.id.mUnitTV)).setText("");
            }

            // For example, price "50" with an empty size keeps the strip visible with a blank size
            // text, while both empty sets GONE. The else branch sets VISIBLE again so that a
            // recycled tile hidden for an earlier item shows its strip.
            if(TextUtils.isEmpty(mEntity.getPrice()) && TextUtils.isEmpty(mEntity.getSize())) {
                LinearLayout hiddenLayout = (LinearLayout)this.rootView.findViewById(R.id.mMainLL);
                Intrinsics.checkExpressionValueIsNotNull(hiddenLayout, "mItemView.mMainLL");
                hiddenLayout.setVisibility(View.GONE);
            } else {
                LinearLayout shownLayout = (LinearLayout)this.rootView.findViewById(R.id.mMainLL);
                Intrinsics.checkExpressionValueIsNotNull(shownLayout, "mItemView.mMainLL");
                shownLayout.setVisibility(View.VISIBLE);
            }

            // The image is loaded on every bind, whatever its value. CENTER_CROP fills the tile,
            // and the same drawable, passed here as a resource id, serves as both placeholder and
            // error image.
            String imageUrl = mEntity.getImage();
            ImageView galleryView = (ImageView)this.rootView.findViewById(R.id.mGalleryIV);
            Intrinsics.checkExpressionValueIsNotNull(galleryView, "mItemView.mGalleryIV");
            GlideImageLoader.GlideWrapperBuilder request = new GlideImageLoader.GlideWrapperBuilder(imageUrl, galleryView, mContext);
            request.setScaleType(GlideImageLoader.ScaleType.CENTER_CROP);
            request.setPlaceholder(Integer.valueOf(2131231183));
            request.setErrorPlaceholder(Integer.valueOf(2131231183));
            request.load();
        }

        /**
         * The tile view is kept so that bind can look up the price, size, strip and image views.
         */
        public ImageViewHolder(View mItemView) {
            super(mItemView);
            Intrinsics.checkParameterIsNotNull(mItemView, "mItemView");
            this.rootView = mItemView;
        }
    }
}
