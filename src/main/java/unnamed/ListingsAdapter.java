/*
 * Binds a list of property listings to list rows and turns a tap on a row into a result handed
 * back to the hosting MyListingsActivity. getView inflates a row once, keeps its child views in a
 * ViewHolder and tags the row container with its position. onClick reads that position back to
 * find the listing. A listing whose tags mark it private only raises a toast. Any other listing is
 * packed with a new ChatEntity into a bundle and set as RESULT_OK, and then the activity is
 * finished.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.oku.UIcomponent.OkuPagerTabString;
import in.oku.UIcomponent.OkuViewPager;
import in.oku.broex.MyListingsActivity;
import in.oku.entity.ChatEntity;
import in.oku.entity.PropertyEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListingsAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<PropertyEntity> properties;
    private JSONObject userProfile;
    private String listingType;
    private OkuViewPager viewPager;
    private OkuPagerTabString pagerTabs;
    private int tabIndex = 0;
    MyListingsActivity activity;
    private String userId;
    private String userName;

    /**
     * The context must be a MyListingsActivity, since it is cast at once and used to fetch the
     * pager and tab strip; any other context throws ClassCastException here.
     */
    public ListingsAdapter(Context context, ArrayList<PropertyEntity> properties, String listingType, String userId, String userNme){
        this.context = context;
        this.properties = properties;
        this.listingType = listingType;
        activity = (MyListingsActivity) context;
        this.viewPager = activity.getViewPager();
        this.pagerTabs = activity.getPagerTab();
        this.userProfile = new SortListManager(context).readDefaultRawJson();
        this.userId = userId;
        this.userName = userNme;
    }
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        PropertyEntity propertyInfo = getProperty(position);

        // A null view means there is no row to recycle, so the layout is inflated and its child
        // views are looked up once and stored in a holder kept as the view's tag; later calls
        // reuse that holder.
        if (view == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.property_selection_list_view, viewGroup, false);

            viewHolder.dateView = view.findViewById(R.id.tv_date);
            viewHolder.titleView = view.findViewById(R.id.txt_listingName);
            viewHolder.landmarkView = view.findViewById(R.id.psv_landmark);
            viewHolder.descriptionView = view.findViewById(R.id.txt_listingDescription);
            viewHolder.priceView = view.findViewById(R.id.txt_amount);
            viewHolder.container = view.findViewById(R.id.select_property_list_item_container);
            viewHolder.privateLabel = view.findViewById(R.id.psv_private_label);
            // The adapter itself listens for clicks on every row container, so onClick tells rows
            // apart only by the position tag set below.
            viewHolder.container.setOnClickListener(this);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (propertyInfo != null) {
            // This is set again on each bind because a recycled container still holds the position
            // of the row it showed before; onClick casts this Integer back to the row index.
            viewHolder.container.setTag(position);

            // Every listing is bound, whatever its type, so a recycled view never keeps the
            // previous row's text.

                viewHolder.dateView.setText(TimeUtils.timeAgo(propertyInfo.getTimestamp()));

                String title = propertyInfo.getTitle();
                // The check ignores case, so an empty or null title, or one reading NO TITLE,
                // shows the project name instead.
                if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("no title")) {
                    // Fall back to the project name for untitled listings
                    title = propertyInfo.getProject();
                }

                viewHolder.titleView.setText(title);


                // A missing or empty landmark collapses its view with GONE so the row leaves no
                // gap; otherwise the view is made visible and filled.
                String landmark = propertyInfo.getLandmark();
                if(landmark != null && !landmark.isEmpty()) {
                    viewHolder.landmarkView.setVisibility(View.VISIBLE);
                    viewHolder.landmarkView.setText(landmark);
                }
                else
                {
                    viewHolder.landmarkView.setVisibility(View.GONE);
                }

                viewHolder.descriptionView.setText(AppUtils.urlDecode(propertyInfo.getShortDesc()) + "");
                viewHolder.priceView.setText(AppUtils.urlDecode(propertyInfo.getPriceAndRateLabel()) + "");

                // The label is hidden up front so that if the tags are missing or the lookup below
                // throws, a recycled row cannot keep a label shown for an earlier listing.
                viewHolder.privateLabel.setVisibility(View.GONE);
                try {

                    // Only the exact string true shows the label. A missing is_private key throws
                    // JSONException, and null tags reach the generic catch; both leave the label
                    // hidden.
                    if(propertyInfo.getTags().getString("is_private").equals("true")){
                        ((TextView) view.findViewById(R.id.psv_private_label)).setText("Private Inventory");
                        ((TextView) view.findViewById(R.id.psv_private_label)).setVisibility(View.VISIBLE);

                    }
                    else{
                        ((TextView) view.findViewById(R.id.psv_private_label)).setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
        }
        return view;
    }

    @Override
    public int getCount() {
        // The adapter keeps the very list object it was given, so the count is that list's current
        // size.
        return properties.size();
    }

    @Override
    public Object getItem(int i) {
        return getProperty(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException; getView, getItem and onClick all
     * rely on the position being in range.
     */
    public PropertyEntity getProperty(int index)
    {
        return  properties.get(index);
    }

    static class ViewHolder {
        TextView dateView;
        TextView titleView;
        TextView landmarkView;
        TextView descriptionView;
        TextView priceView;
        public LinearLayout container;
        TextView privateLabel;

        private ViewHolder() {}
    }

    @Override
    public void onClick(View v) {
        // This is the position stored on the row container by getView.
        int pos = (int)  v.getTag();
        int id = v.getId();
        Bundle bundle;
        if(id == R.id.select_property_list_item_container){

            PropertyEntity property = properties.get(pos);
            JSONObject tags = property.getTags();
            try {
                // Sharing is refused when the tags contain is_private with any value other than
                // the string false, for example true or yes; a listing without the key goes on to
                // be shared.
                if (tags.has("is_private") && (!tags.has("is_private") || !tags.getString("is_private").equals("false"))) {
                    Toast.makeText(context,"Private Listing can't be shared", Toast.LENGTH_SHORT).show();
                }
                else{
                    // The chat entity carries the name and id passed to the constructor, stamped
                    // with the current time and marked as having no unread messages.
                    ChatEntity chatEntity = new ChatEntity();
                    chatEntity.setUserName(userName);
                    chatEntity.setUserId(userId);
                    chatEntity.setChatTimestamp(TimeUtils.now());
                    chatEntity.setUnRead(0);

                    bundle = new Bundle();
                    bundle.putString("prop_id", property.getPropId());
                    // The whole listing travels as a JSON string alongside its id and type.
                    bundle.putString("prop_desc", AppUtils.entityToJson(property).toString());
                    bundle.putString("prop_type", property.getMType());
                    bundle.putString("source", "myListing");
                    bundle.putParcelable("entity", chatEntity);

                    // The initial flag is added only when the suggestions collection exists and
                    // lacks this listing's user id; otherwise the key is absent from the bundle.
                    if (AppState.citySuggestions != null && (!AppState.citySuggestions.contains(property.getUserId())))
                        bundle.putBoolean("initial", true);

                    // The bundle is returned with RESULT_OK to the activity that started
                    // MyListingsActivity for a result, after which this screen closes.
                    Intent intent = new Intent();
                    intent.putExtras(bundle);

                    ((MyListingsActivity) context).setResult(Activity.RESULT_OK, intent);
                    ((MyListingsActivity) context).finish();

                }
            } catch (JSONException e) {
                // A JSON failure only logs the trace, so the screen stays open and nothing is
                // returned.
                e.printStackTrace();
            }
        }
    }

}
