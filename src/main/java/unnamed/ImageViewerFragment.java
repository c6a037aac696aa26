/*
 * Full-screen pager over a set of images, with an "n of total" counter and a close button. Inside
 * OkuMessageActivity the images are the stored file paths of one chat, and the start page is the
 * position of the requested file. Elsewhere the images are ImageEntity objects, and a start index
 * comes in through the arguments. Only one of filePaths and imageEntities is filled, and the
 * adapter receives both. Page changes update the counter and the adapter's selected position, and
 * ZoomPageTransformer animates the move between pages.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.squareup.otto.Subscribe;

import in.oku.broex.OkuMessageActivity;
import in.oku.entity.ImageEntity;
import in.oku.events.ImageEvent;

import java.util.ArrayList;

public class ImageViewerFragment extends BaseFragment {

    private ViewPager viewPager;
    private ArrayList<ImageEntity> imageEntities;
    private ArrayList<String> filePaths;
    private ImagePagerAdapter adapter;
    /**
     * Total number of pages, read once from whichever list was loaded and used by both counter
     * updates.
     */
    private int imageCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_imageviewer, container, false);
        view.findViewById(R.id.imageViewer_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        boolean isMyprop = false;

        int index = 0;
        final TextView countView = view.findViewById(R.id.imageViewer_count_textView);
        viewPager = view.findViewById(R.id.pager_imageViewer);
        if (getActivity() instanceof OkuMessageActivity) {
            String chatId = getArguments().getString("chatId", "");
            String filePath = getArguments().getString("filePath", "");
            filePaths = ChatMessageStore.getImagePaths(getActivity(), chatId);
            // indexOf returns -1 when the path is not among the chat's images, so the counter then
            // reads "0 of N".
            index = filePaths.indexOf(filePath);
            imageCount = filePaths.size();
        } else {
            isMyprop = getArguments().getBoolean("isMyProp", false);
            imageEntities = getArguments().getParcelableArrayList("imageList");
            index = getArguments().getInt("index", 0);
            imageCount = imageEntities.size();
        }

        // index + 1 is added as numbers before the text is joined; for example, index 2 of 5
        // images shows "3 of 5".
        countView.setText(index + 1 + " of " + imageCount);

        adapter = new ImagePagerAdapter(getActivity(), filePaths, imageEntities, isMyprop);
        adapter.notifyDataSetChanged();
        // The adapter is given the start position before the pager is attached.
        adapter.setSelectedPosition(index);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                countView.setText(position + 1 + " of " + imageCount);
                adapter.setSelectedPosition(position);
            }
        });
        viewPager.setCurrentItem(index);
        // True draws pages from last to first, so the page on the left is drawn above the page
        // coming in from the right.
        viewPager.setPageTransformer(true, new ZoomPageTransformer());
        return view;
    }

    @Subscribe
    public void imageEvent(ImageEvent imageEvent) {
        if ("UpdateEntity".equals(imageEvent.getActionType()) && imageEntities != null) {
            for (int i = 0; i < imageEntities.size(); i++) {
                ImageEntity entity = imageEntities.get(i);
                if (entity.getId() == imageEvent.getEntity().getId()) {
                    entity.setLoacalPath(imageEvent.getEntity().getLoacalPath());
                    entity.setStatus(imageEvent.getEntity().getStatus());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    /**
     * Pages left of centre slide normally, while pages right of centre stay in place and fade and
     * grow as they come in.
     */
    class ZoomPageTransformer implements ViewPager.PageTransformer {

        private float minScale = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // The values are reset because a page that was scaled or faded earlier can come
                // back into this range.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between minScale and 1)
                float scaleFactor = minScale
                        + (1 - minScale) * (1 - Math.abs(position));
                // For example, position 0.5 gives alpha 0.5, a scale of 0.75 + 0.25 × 0.5 = 0.875,
                // and a shift of half the page width to the left.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
