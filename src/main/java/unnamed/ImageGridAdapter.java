/*
 * Shows property images in a RecyclerView grid. When isMyProp is set, the grid also handles
 * selection, upload progress and retry. For an own property the grid always has nine slots. While
 * there are fewer than nine images, slot 0 is an add tile that opens the image-source popup, the
 * following slots show images shifted by one, and the rest are empty placeholders. Otherwise
 * adapter positions equal list indexes. ImageViewHolder loads thumbnails, asks
 * NewPropImageGridActivity to upload a loaded own image that is not already uploading or waiting
 * for retry, and turns taps into selection toggles or an ImageViewerFragment. selectedCount is
 * shared by all holders, and while it is above zero, taps toggle selection instead of opening the
 * viewer.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.UIcomponent.OkuTransparentCircleProgress;
import in.oku.broex.NewPropImageGridActivity;
import in.oku.broex.PropertyImageSelectionPopUpActivity;
import in.oku.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<ImageEntity> images;
    /**
     * Selection mode: any value above zero makes thumbnail and label taps toggle selection. Long
     * clicks, the add tile, removeItem and setSelectedCount change it.
     */
    private int selectedCount = 0;
    private boolean isMyProp;
    /**
     * Each counter only ever goes from 0 to 1, so each snackbar appears at most once for the life
     * of this adapter.
     */
    private int slowNetworkToastCount = 0;
    private int noNetworkToastCount = 0;

    public class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View doneButton;

        public AddViewHolder(View itemView) {
            super(itemView);
            doneButton = itemView.findViewById(R.id.imgDone);
            // This holder is only created for slot 0 while an own property has fewer than nine
            // images.
            doneButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            //clear existing selections and pass popup event to activity
            for (int i = 0; i < images.size(); i++) {
                // i is a data index, and refreshItem shifts it past the add tile before notifying.
                if (images.get(i).getSelected()) {
                    images.get(i).setSelected(false);
                    refreshItem(i);
                }
                selectedCount = 0;
            }
            ((PropertyImageSelectionPopUpActivity) context).showImageSourcePopup(R.id.bottom_layout, images.size());
        }


    }

    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        View contentView;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentView);
        }
    }

    /**
     * Non-static, so every holder reads and writes the adapter's images, context, isMyProp and
     * selectedCount.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, OkuTransparentCircleProgress.OnCompletionListener {
        ImageView image;
        Button retryButton;
        RelativeLayout overlay;
        View statusView;
        TextView label;
        OkuTransparentCircleProgress progressView;

        public ImageViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.imgThumbnail);
            retryButton = itemView.findViewById(R.id.btnRetry);
            overlay = itemView.findViewById(R.id.rlThumbnailOverlay);
            statusView = itemView.findViewById(R.id.viewStatus);
            label = itemView.findViewById(R.id.txtLabel);
            progressView = itemView.findViewById(R.id.progressView);
            // The progress view reports the end of its animation through onComplete below.
            progressView.setOnCompletionListener(this);

            retryButton.setOnClickListener(this);
            image.setOnClickListener(this);
            image.setOnLongClickListener(this);
            retryButton.setOnLongClickListener(this);
            label.setOnLongClickListener(this);
            label.setOnClickListener(this);
        }

        /**
         * Showing the overlay marks the tile as selected and hides the retry button. Hiding the
         * overlay brings the retry button back only for an item whose isRetry is 1, and never
         * hides it itself.
         */
        public void setOverlayVisibility(int visibile) {
            overlay.setVisibility(visibile);

            if (visibile == View.VISIBLE) {
                retryButton.setVisibility(View.GONE);
            } else {
                // getAdapterPosition can be NO_POSITION (-1), which maps to -2 and fails the
                // bounds check.
                int position = toDataPosition(getAdapterPosition());
                if (position >= 0 && position < images.size()) {
                    ImageEntity item = images.get(position);
                    if (item.isRetry() == 1) {
                        retryButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Example: if the grey colour is fully opaque (alpha 255), 255 * 150/255 gives alpha
            // 150, a partly see-through tint.
            overlay.setBackgroundColor(withAlpha(context.getResources().getColor(R.color.grey_text), 150 / 255f));
        }

        @Override
        public void onComplete() {
            // Clearing showUpload and rebinding makes onBindViewHolder hide the progress and
            // status views for an item that is not in the retry state.
            int position = toDataPosition(getAdapterPosition());
            if (position >= 0 && position < images.size()) {
                ImageEntity item = images.get(position);
                item.setShowUpload(false);
                notifyItemChanged(getAdapterPosition());
            }
        }

        private void loadImage(Object object, ImageView imageView) {
            GlideImageLoader.GlideWrapperBuilder requestBuilder = new GlideImageLoader.GlideWrapperBuilder(object, imageView, context);

            requestBuilder.setAnimate(false);
            // The listener runs after each load, so a rebind of the same item runs it again.
            requestBuilder.setListener(new GlideImageLoader.ImageLoadListener() {
                @Override
                public void onResourceReady(Object resource) {
                    // The label is hidden once an image is shown.
                    label.setVisibility(View.GONE);

                    if(isMyProp) {
                        int position = toDataPosition(getAdapterPosition());
                        if (position >= 0 && position < images.size()) {
                            ImageEntity imgEntity = images.get(position);
                            // Uploading starts here, after the thumbnail has loaded, but only for
                            // an image that is neither showing upload progress nor marked for
                            // retry. The context must then be a NewPropImageGridActivity.
                            if (!imgEntity.isShowUpload() && imgEntity.isRetry() != 1) {
                                ((NewPropImageGridActivity) context).uploadImage(imgEntity, position);
                            }
                        }
                    }
                }

                @Override
                public void onLoadFailed() {
                    // Failures are sorted by network state: a connection that is present but
                    // failing gives the "Slow Internet" message, and no connection gives "No
                    // Internet".
                    if (AppUtils.isNetworkAvailable(context)) {
                        if (context instanceof NewPropImageGridActivity) {
                            if (slowNetworkToastCount == 0) {
                                ((NewPropImageGridActivity) context).showSnackbar("Slow Internet");
                                slowNetworkToastCount++;
                            }
                        }
                    } else {
                        if (context instanceof NewPropImageGridActivity) {
                            if (noNetworkToastCount == 0) {
                                ((NewPropImageGridActivity) context).showSnackbar("No Internet");
                                noNetworkToastCount++;
                            }
                        }
                    }
                }
            });
            requestBuilder.setScaleType(GlideImageLoader.ScaleType.CENTER_CROP);
            requestBuilder.load();
        }

        @Override
        public void onClick(View view) {
            int position = toDataPosition(getAdapterPosition());
            if (position >= 0 && position < images.size()) {
                final ImageEntity image = images.get(position);

                switch (view.getId()) {
                    case R.id.imgThumbnail: {
                        try {
                            // With at least one image selected, a tap toggles selection instead of
                            // opening the viewer. Images whose upload is in progress cannot be
                            // toggled.
                            if (selectedCount > 0) {
                                if (isMyProp && !image.isShowUpload()) {
                                    image.setSelected(!image.getSelected());
                                    if (image.getSelected()) {
                                        selectedCount++;
                                    } else {
                                        selectedCount--;
                                    }
                                    notifyItemChanged(getAdapterPosition());
                                }
                            } else {
                                // The viewer gets the whole image list and this image's data
                                // index. Its file path is the local path for an own property and
                                // the server URL otherwise.
                                Bundle bundle = new Bundle();
                                bundle.putString("propID", image.getServerPropId());
                                bundle.putLong("id", image.getId());
                                if (isMyProp) {
                                    bundle.putString("filePath", image.getLoacalPath());
                                } else {
                                    bundle.putString("filePath", image.getUrl());
                                }
                                bundle.putBoolean("isMyProp", isMyProp);
                                bundle.putParcelableArrayList("imageList", images);
                                bundle.putInt("index", position);
                                ImageViewerFragment imageViewerFragment = new ImageViewerFragment();
                                ((ViewCreatedListener) context).onViewReady(null, bundle, imageViewerFragment);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case R.id.txtLabel: {
                        // A label tap does nothing outside selection mode.
                        if (selectedCount > 0) {
                            if (isMyProp && !image.isShowUpload()) {
                                image.setSelected(!image.getSelected());
                                if (image.getSelected()) {
                                    selectedCount++;
                                } else {
                                    selectedCount--;
                                }
                                notifyItemChanged(getAdapterPosition());
                            }
                        }
                    }
                    break;

                    case R.id.btnRetry: {
                        // A retry on a selected image is ignored, so a tap on it during selection
                        // cannot start an upload.
                        if (!image.getSelected()) {
                            if (AppUtils.isNetworkAvailable(context)) {
                                // The flags are reset and the tile is rebound before the upload
                                // call, so the rebind shows the progress view instead of the retry
                                // button.
                                image.setLoadingCancelled(false);
                                image.setRetry(0);
                                image.setShowUpload(true);
                                notifyItemChanged(getAdapterPosition());
                                ((NewPropImageGridActivity) context).uploadImage(image, position);
                            } else{
                                Toast.makeText(context, context.getString(R.string.no_network_message), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A long click is the only way to enter selection mode: toggling the first image moves
            // selectedCount from 0 to 1. Images that are still uploading are skipped.
            if(isMyProp) {
                int position = toDataPosition(getAdapterPosition());
                if (position >= 0 && position < images.size()) {
                    final ImageEntity image = images.get(position);
                    if (!image.isShowUpload()) {
                        image.setSelected(!image.getSelected());
                        if (image.getSelected()) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

        // the add tile sits at position 0 while fewer than 9 images exist
        private int toDataPosition(int position) {
            // Example with 3 images: adapter positions 1 to 3 become data indexes 0 to 2. With 9
            // images there is no add tile and positions pass through unchanged.
            if (isMyProp && images.size() < 9) {
                position--;
            }
            return position;
        }

    }

    public ImageGridAdapter(Context context, ArrayList<ImageEntity> images, boolean isMyProp) {
        this.context = context;
        this.images = images;
        this.isMyProp = isMyProp;
    }

    /**
     * Takes a data index and converts it to an adapter position by the same add-tile rule, so 0
     * becomes 1 while the add tile is shown.
     */
    public void refreshItem(int position) {
        if (isMyProp && images.size() < 9) {
            position++;
        }
        notifyItemChanged(position);
    }

    /**
     * Only notifies RecyclerView and does not touch the list itself. The add-tile shift is judged
     * on the list's current size, and each call lowers selectedCount by one.
     */
    public void removeItem(int position) {
        int index = position;
        if (isMyProp && images.size() < 9) {
            index++;
        }
        selectedCount--;
        notifyItemRemoved(index);
    }

    public void refreshItems(int positionStart, int itemCount) {
        notifyItemRangeChanged(0, itemCount);
    }

    /**
     * Returns the adapter's own list, so changes made through it affect the grid once a notify
     * call follows.
     */
    public ArrayList<ImageEntity> getImages() {
        return images;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;

        // Type 1 is the add tile, type 3 is an empty placeholder, and type 2 (the default) is an
        // image thumbnail.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_add, parent, false);
                viewHolder = new AddViewHolder(view);
                break;

            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.item_placeholder, parent, false);
                viewHolder = new PlaceholderViewHolder(view);
                break;

            default:
                view = LayoutInflater.from(context).inflate(R.layout.item_thumbnail, parent, false);
                viewHolder = new ImageViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The add and placeholder tiles have nothing to bind.
        if (holder instanceof ImageViewHolder) {
            int actualPosition;
            // This is the same shift toDataPosition makes: with fewer than 9 own images, adapter
            // position 1 reads images[0].
            if (isMyProp && images.size() < 9) {
                actualPosition = position - 1;
            } else {
                actualPosition = position;
            }

            ImageEntity data = images.get(actualPosition);

            if (isMyProp) {
                // IMAGE_NOT_AVAILABLE shows the label in place of a thumbnail and skips loading the
                // image.
                if (data.getStatus() == ImageEntity.IMAGE_NOT_AVAILABLE) {
                    ((ImageViewHolder) holder).label.setVisibility(View.VISIBLE);
                    ((ImageViewHolder) holder).setOverlayVisibility(data.getSelected() ? View.VISIBLE : View.GONE);
                } else {
                    ((ImageViewHolder) holder).label.setVisibility(View.GONE);
                    // A non-empty local path is loaded as a file Uri. Otherwise the server URL is
                    // used.
                    if (!TextUtils.isEmpty(data.getLoacalPath())) {
                        ((ImageViewHolder) holder).loadImage(Uri.fromFile(new File(data.getLoacalPath())), ((ImageViewHolder) holder).image);
                    } else {
                        ((ImageViewHolder) holder).loadImage(data.getUrl(), ((ImageViewHolder) holder).image);
                    }
                    // The status view is only turned on here. The retry and upload branches below
                    // set its final visibility.
                    if (data.getStatus() == ImageEntity.DOWNLOAD_IMAGE_FROM_SERVER) {
                        ((ImageViewHolder) holder).statusView.setVisibility(View.VISIBLE);
                    }

                    // Retry state takes priority: the retry button and status view are shown, and
                    // upload progress is hidden whatever showUpload says.
                    if (data.isRetry() == 1) {
                        ((ImageViewHolder) holder).retryButton.setVisibility(View.VISIBLE);
                        ((ImageViewHolder) holder).statusView.setVisibility(View.VISIBLE);
                        ((ImageViewHolder) holder).progressView.setVisibility(View.GONE);
                        ((ImageViewHolder) holder).setOverlayVisibility(data.getSelected() ? View.VISIBLE : View.GONE);
                    } else {
                        ((ImageViewHolder) holder).retryButton.setVisibility(View.GONE);

                        // While an upload is shown, each stored status selects the progress stage
                        // that follows it. A status not listed leaves the stage the recycled view
                        // already had.
                        if (data.isShowUpload()) {
                            ((ImageViewHolder) holder).progressView.setVisibility(View.VISIBLE);
                            ((ImageViewHolder) holder).statusView.setVisibility(View.VISIBLE);
                            if(data.getStatus() == ImageEntity.LOADING_FINISHED){
                                ((ImageViewHolder) holder).progressView.setUploadStage(OkuTransparentCircleProgress.UploadStage.FILE_UPLOADING_SENDING_COMPLETE);
                            }
                            if(data.getStatus() == ImageEntity.IMAGE_ADDED_TO_DB){
                                ((ImageViewHolder) holder).progressView.setUploadStage(OkuTransparentCircleProgress.UploadStage.IMAGE_COMPRESS);
                            }
                            if(data.getStatus() == ImageEntity.IMAGE_COMPRESSED){
                                ((ImageViewHolder) holder).progressView.setUploadStage(OkuTransparentCircleProgress.UploadStage.UPLOADING_TO_MEDIA_SERVER);
                            }
                            if(data.getStatus() == ImageEntity.IMAGES_UPLOADED_ON_MEDIA_SERVER){
                                ((ImageViewHolder) holder).progressView.setUploadStage(OkuTransparentCircleProgress.UploadStage.SENDING_NAME_TO_SERVER);
                            }
                        } else {
                            ((ImageViewHolder) holder).progressView.setVisibility(View.GONE);
                            ((ImageViewHolder) holder).statusView.setVisibility(View.GONE);

                        }
                        ((ImageViewHolder) holder).setOverlayVisibility(data.getSelected() ? View.VISIBLE : View.GONE);
                    }
                }
            } else {
                ((ImageViewHolder) holder).loadImage(data.getUrl(), ((ImageViewHolder) holder).image);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An own property always has nine slots, and any slot after the last image is a
        // placeholder.
        if (isMyProp) {
            return 9;
        } else {
            return images.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Trace with isMyProp and 3 images: position 0 gives 1 (add tile), positions 1 to 3 give 2
        // (images 0 to 2), and positions 4 to 8 give 3 (placeholders). With 9 own images, every
        // position gives 2.
        if (position == 0) {
            if (isMyProp && images.size() < 9) {
                return 1;
            } else {
                return 2;
            }
        } else if (position < images.size()) {
            return 2;
        } else if (position == images.size() && isMyProp) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * The host can read the selection count and overwrite it, for example to set it back to 0
     * after it clears selections itself.
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /**
     * Scales the colour's existing alpha by the factor and keeps red, green and blue as they are.
     * Example: alpha 128 with factor 150/255 becomes round(75.3), which is 75.
     */
    public static int withAlpha(int originalColor, float alpha) {
        int color = Math.round(Color.alpha(originalColor) * alpha);
        int red = Color.red(originalColor);
        int green = Color.green(originalColor);
        int blue = Color.blue(originalColor);
        return Color.argb(color, red, green, blue);
    }
}
