/*
 * Binds a list of ChatFilter items in one of two layouts, chosen once per adapter by galleryMode:
 * a gallery row with title, a number and a thumbnail, or a selectable upload card with a thumbnail
 * and selected/unselected icons. Each thumbnail is loaded through a GlideImageLoader builder from
 * the file path held in the item's label. Selection lives on the items themselves as their checked
 * flag. toggleSelection flips that flag against a 9-image cap, then refreshes the host activity's
 * menu and the list so getView redraws the icons. getSelectedItems and getSelectedCount read the
 * selection back.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import in.oku.broex.OkuGalleryActivity;

import java.io.File;
import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter {

    private Context context;

    /**
     * The caller's list is kept as given; toggleSelection writes checked flags on these same
     * elements.
     */
    private ArrayList<ChatFilter> items;


    private ImageLoader imageLoader;

    /**
     * Images already counted toward the 9-image cap; toggleSelection raises and lowers it with
     * each check and uncheck.
     */
    private int uploadedCount;

    private boolean galleryMode;

    /**
     * Changed only by toggleSelection, so items that arrive already checked are not counted here.
     */
    private int selectedCount = 0;


    /**
     * Caches the views of an inflated row in its tag. Gallery rows fill only the title, subtitle
     * and thumbnail; upload rows fill only the thumbnail, checkbox and both icons.
     */
    public class GalleryViewHolder {

        TextView titleLabel;
        TextView subtitleLabel;
        ImageView thumbnail;
        CheckBox checkBox;
        FrameLayout container;
        ImageView unselectedIcon;
        ImageView selectedIcon;

    } // view holder


    /**
     * Upload mode: galleryMode keeps its default false, and uploadedCount seeds the cap, so with 6
     * already uploaded only 3 more items can be checked.
     */
    public GalleryImageAdapter(Context context, ArrayList<ChatFilter> items, int uploadedCount) {
        this.context = context;
        imageLoader = ImageCacheManager.getInstance().getImageLoader(context);
        this.items = items;
        this.uploadedCount = uploadedCount;
    } // Constructor


    /**
     * uploadedCount keeps its default 0 here, so the cap allows 9 checks.
     */
    public GalleryImageAdapter(Context context, ArrayList<ChatFilter> items, boolean galleryMode) {
        this.context = context;
        imageLoader = ImageCacheManager.getInstance().getImageLoader(context);
        this.items = items;
        this.galleryMode = galleryMode;
    } // Constructor

    @Override
    public int getCount() {
        return items.size();
    } // method

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    } // method

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id.
        return i;
    } // method

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ChatFilter item =  items.get(position);

        if(galleryMode) {

            GalleryViewHolder  viewHolder;


            // The view type count is not overridden and galleryMode never changes after
            // construction, so a recycled view always has this branch's layout and its tag holds a
            // matching holder.
            if (convertView == null) {

                viewHolder = new GalleryViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.gallery_relative_row, parent, false);
                viewHolder.container = (FrameLayout)convertView;
                viewHolder.thumbnail = (ImageView)convertView.findViewById(R.id.thumnail);
                viewHolder.titleLabel = (TextView)convertView.findViewById(R.id.title);
                viewHolder.subtitleLabel = (TextView)convertView.findViewById(R.id.textCounter);
                convertView.setTag(viewHolder);

            } else {

                viewHolder = (GalleryViewHolder)convertView.getTag();
            }

            if(item != null) {

                viewHolder.titleLabel.setText(item.getValue());
                // The subtitle shows the item's position value as text.
                viewHolder.subtitleLabel.setText(String.valueOf(item.getPosition()));

                // The label is used as a local file path for the thumbnail.
                File imgFile = new File(item.getLabel());
                GlideImageLoader.GlideWrapperBuilder requestBuilder = new GlideImageLoader.GlideWrapperBuilder(imgFile, viewHolder.thumbnail, context);
                requestBuilder.setPlaceholder(ContextCompat.getDrawable(context, R.drawable.ic_thumbnail_placeholder));
                requestBuilder.setCrossFade(true);
                requestBuilder.load();

            } // if

        } else {


            GalleryViewHolder viewHolder;

            if (convertView == null) {

                viewHolder = new GalleryViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.image_upload_cardview, parent, false);
                viewHolder.container = (FrameLayout)convertView;
                viewHolder.thumbnail = (ImageView)convertView.findViewById(R.id.thumnail);
                viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
                viewHolder.unselectedIcon = (ImageView) convertView.findViewById(R.id.unselectedIcon);
                viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.selectedIcon);
                convertView.setTag(viewHolder);

            } else {

                viewHolder = (GalleryViewHolder)convertView.getTag();
            }

            if(item != null) {

                File imgFile = new File(item.getLabel());
                GlideImageLoader.GlideWrapperBuilder requestBuilder = new GlideImageLoader.GlideWrapperBuilder(imgFile, viewHolder.thumbnail, context);
                requestBuilder.setPlaceholder(ContextCompat.getDrawable(context, R.drawable.ic_thumbnail_placeholder));
                requestBuilder.setCrossFade(true);
                requestBuilder.load();

            } // if


            // show the check box based on the selection state
            Boolean isSelected = item != null && item.isChecked();

            // Both icons are set on every bind because a recycled row would otherwise keep the
            // previous row's icon.
            if(isSelected) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                viewHolder.unselectedIcon.setVisibility(View.GONE);
            } else {
                viewHolder.selectedIcon.setVisibility(View.GONE);
                viewHolder.unselectedIcon.setVisibility(View.VISIBLE);
            }

            viewHolder.checkBox.setChecked(isSelected);
        }




        return convertView;

    } // getView Method


    public ChatFilter getItemAt(int index) {
        return items.get(index);
    } // method

    public ArrayList<ChatFilter> getSelectedItems() {

        ArrayList<ChatFilter> selectedItems = new ArrayList<>();
        int itemCount = getCount();

        // Walks the items in list order and skips null entries; the result is a new list, empty
        // when nothing is checked.
        for(int i = 0; i < itemCount; i++) {
            ChatFilter item = getItemAt(i);
            if(item != null && item.isChecked()) {
                selectedItems.add(item);
            }
        }

        return selectedItems;
    } // method




    public String getItemKey(int index) {

        ChatFilter item = getItemAt(index);
        return item.getCode();

    } // method

    public String getItemTitle(int index) {

        ChatFilter item = getItemAt(index);
        return item.getValue();

    } // method

    /**
     * Unchecking always succeeds and lowers both counters. Checking succeeds only while
     * uploadedCount is below 9: at 8 it becomes 9, and the next attempt shows a toast and changes
     * nothing. The context must be an OkuGalleryActivity for the menu call.
     */
    public void toggleSelection(final View view, final int position) {

        ChatFilter item = getItemAt(position);
        if(item != null) {

            if(item.isChecked()) {
                uploadedCount --;
                selectedCount --;
                item.setChecked(false);

            } else {

                if(uploadedCount < 9) {
                    item.setChecked(true);
                    uploadedCount ++;
                    selectedCount++;
                } else {

                    Toast.makeText(context, "Total 9 Images can be uploaded for a listing", Toast.LENGTH_LONG).show();
                }
            }

            ((OkuGalleryActivity)context).invalidateOptionsMenu();
            // Runs even when the cap refused the change, so menu and rows always reflect the
            // current flags.
            notifyDataSetChanged();

        } // outer if

    } // method

    public int getSelectedCount() {
        return selectedCount;
    }
} // class
