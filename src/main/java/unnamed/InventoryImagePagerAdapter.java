/*
 * Pages through inventory images, building one slide per entry only when the pager asks for it.
 * instantiateItem inflates the slide layout, fills its captions and a photo counter from the
 * entry, starts an asynchronous image load, and adds the slide to the container; destroyItem
 * removes it again. The returned RelativeLayout serves as the page key, which isViewFromObject
 * compares by identity.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import in.oku.fastfox.entity.InventoryDetailImageEntity;

import java.util.ArrayList;

public class InventoryImagePagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<InventoryDetailImageEntity> images;

    public InventoryImagePagerAdapter(Context context, ArrayList<InventoryDetailImageEntity> images) {
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the slide view itself, so an identity comparison matches a page to its
        // view.
        return view == ((RelativeLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rlayout = (RelativeLayout) inflater.inflate(R.layout.inventory_image_slider, container, false);

        ImageView imageView = (ImageView) rlayout.findViewById(R.id.imgDisplay);
        TextView displayLine1 = (TextView) rlayout.findViewById(R.id.display_line1);
        TextView displayLine2 = (TextView) rlayout.findViewById(R.id.display_line2);
        TextView photoCount = (TextView) rlayout.findViewById(R.id.photo_count);
        ProgressBar progressBar = rlayout.findViewById(R.id.progress_bar);

        displayLine1.setText(images.get(position).getDisplayLine1());
        // The second caption is shown in parentheses only when it has text; otherwise it is set to
        // GONE so it takes no space.
        if (!TextUtils.isEmpty(images.get(position).getDisplayLine2())) {
            displayLine2.setText("(" + images.get(position).getDisplayLine2() + ")");
            displayLine2.setVisibility(View.VISIBLE);
        } else {
            displayLine2.setVisibility(View.GONE);
        }

        // The counter is one-based: position 0 in a list of 5 images reads "1/5 Photos".
        photoCount.setText((position + 1) + "/" + images.size() + " Photos");
        loadImage(images.get(position).getImageUrl(), imageView, progressBar);
        // The layout was inflated with attachToRoot false, so the slide is added here explicitly
        // before being returned as the page key.
        container.addView(rlayout);

        return rlayout;
    }

    private void loadImage(String path, ImageView imageView, ProgressBar progressBar) {
        GlideImageLoader.GlideWrapperBuilder builder = new GlideImageLoader.GlideWrapperBuilder(path, imageView, context);
        builder.setAnimate(false);
        // The progress bar is hidden whether the load succeeds or fails.
        builder.setListener(new GlideImageLoader.ImageLoadListener() {
            @Override
            public void onResourceReady(Object bitmap) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed() {
                progressBar.setVisibility(View.GONE);
            }
        });
        builder.setScaleType(GlideImageLoader.ScaleType.CENTER_CROP);
        builder.load();
    }
}
