/*
 * Builds one inflated page per position and hands it to the pager as both view and key object.
 * instantiateItem picks a file Uri or a URL string for the position, then loads it through
 * GlideImageLoader.GlideWrapperBuilder, whose listener hides the page's progress bar once loading
 * ends. Each page is tagged with its position, and getItemPosition compares that tag with
 * selectedPosition. Callers therefore set the selected position before notifyDataSetChanged to
 * choose which page reloads.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import in.oku.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pages of ImageViewerFragment. Fed either by chat image file paths or by a listing's
 * image entities (exactly one of the two lists is non-null). Own listing images show from their
 * local file while one exists, other images from their server URL.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> filePaths;
    private ArrayList<ImageEntity> imageEntities;
    private boolean isMyProp;
    /** Page the user is on; only that page is rebuilt by notifyDataSetChanged. */
    private int selectedPosition;

    public ImagePagerAdapter(Context context, ArrayList<String> filePaths, ArrayList<ImageEntity> imageEntities, boolean isMyProp) {
        this.context = context;
        this.filePaths = filePaths;
        this.imageEntities = imageEntities;
        this.isMyProp = isMyProp;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        // filePaths is checked first, so when both lists are non-null the entities are ignored;
        // with both null the pager is empty.
        if (filePaths != null) {
            return filePaths.size();
        }
        return imageEntities != null ? imageEntities.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same reference.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // An entity update (e.g. its file finished downloading) reloads the page being viewed.
        Object tag = ((View) object).getTag();
        if (tag instanceof Integer && (Integer) tag == selectedPosition) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_image_pager, container, false);
        // getItemPosition reads this tag to decide whether the page is rebuilt.
        page.setTag(position);
        ImageView imageView = page.findViewById(R.id.image_pager_img);
        ProgressBar progressBar = page.findViewById(R.id.image_pager_progress);

        Object source;
        if (filePaths != null) {
            source = Uri.fromFile(new File(filePaths.get(position)));
        } else {
            ImageEntity entity = imageEntities.get(position);
            // When isMyProp is false, the server URL is used even if a local file path is set.
            if (isMyProp && !TextUtils.isEmpty(entity.getLoacalPath())) {
                source = Uri.fromFile(new File(entity.getLoacalPath()));
            } else {
                // A null URL is replaced by an empty string, so the loader never receives null.
                source = entity.getUrl() != null ? entity.getUrl() : "";
            }
        }
        loadImage(source, imageView, progressBar);

        container.addView(page);
        return page;
    }

    private void loadImage(Object source, ImageView imageView, final ProgressBar progressBar) {
        // Because a listener is set, the builder registers itself as the request callback;
        // FIT_CENTER with no transformResId takes the scale-only branch of load().
        GlideImageLoader.GlideWrapperBuilder builder = new GlideImageLoader.GlideWrapperBuilder(source, imageView, context);
        builder.setAnimate(false);
        builder.setScaleType(GlideImageLoader.ScaleType.FIT_CENTER);
        builder.setListener(new GlideImageLoader.ImageLoadListener() {
            @Override
            public void onResourceReady(Object resource) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed() {
                progressBar.setVisibility(View.GONE);
            }
        });
        builder.load();
    }
}
