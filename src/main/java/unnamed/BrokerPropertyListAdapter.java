/*
 * Shows a scrolling list of properties in which each non-null entry becomes a property card and
 * each null entry becomes a progress row. The constructor installs a scroll listener that calls
 * the load-more listener once the last visible row is near the end, then blocks further calls
 * until resetLoading is called. onBindViewHolder fills each card from its entity and from the
 * shared AppState sets, stores the row position as a tag on every clickable view and sends all
 * their clicks to onClick. onClick reads the tag back to find the property, then opens the
 * property page, toggles the shortlist through an event, opens a chat, logs a call and opens the
 * dialer, or opens the image grid. The adapter keeps the caller's list reference, so the caller
 * changes rows by editing that list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.broex.BroexApp;
import in.oku.broex.NewPropImageGridActivity;
import in.oku.broex.OkuBrokerPage;
import in.oku.broex.OkuMessageActivity;
import in.oku.broex.PropertyPageActivity;
import in.oku.entity.ChatEntity;
import in.oku.entity.OtherPropEntity;
import in.oku.entity.ShortListEntity;
import in.oku.enums.ImgCountVisibilityStateEnum;
import in.oku.events.ShortlistEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class BrokerPropertyListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * getItemViewType returns these codes, and onCreateViewHolder uses them to pick the card
     * layout or the progress layout.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_PROGRESS = 0;
    /**
     * This field and itemCount are written only by the scroll listener, on every scroll, and
     * nothing else reads them.
     */
    private int lastVisiblePosition;
    /**
     * This is how many rows before the end the next page is requested. For example, with 20 items
     * and last visible position 17, 20 <= 17 + 3 holds and a load starts.
     */
    private int loadThreshold = 3;
    /**
     * This is set true when a load is triggered, and only resetLoading clears it. While it is
     * true, scrolling never calls the listener again.
     */
    private boolean loading;
    private int itemCount;
    private Context context;
    private ArrayList<OtherPropEntity> properties;
    /**
     * This value is sent as "source" to the property page and as "sourceScreen" in the call-log
     * bundle. The message path writes the same literal instead of reading the field.
     */
    private String sourceScreen = "brokerPage";
    /**
     * This may be null or may be set after construction. The scroll listener reads the field each
     * time it fires, so a later setLoadMoreListener takes effect.
     */
    private LoadMoreListener loadMoreListener;

    /**
     * Constructor
     * @param context
     * @param properties
     * @param recyclerView
     */
    public BrokerPropertyListAdapter(Context context, ArrayList<OtherPropEntity> properties, RecyclerView recyclerView) {
        this.context = context;
        this.properties = properties;

        // Load-more detection exists only for a LinearLayoutManager that is already attached when
        // the adapter is built. With any other layout manager, or with none, the listener is never
        // called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // The check compares the total item count, which includes any null progress
                    // row, against the last visible position plus the threshold.
                    if (!loading && itemCount <= (lastVisiblePosition + loadThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }

                        // The flag is set even when no listener is registered, so a listener added
                        // later still waits for resetLoading.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list is the marker for a progress row, so callers show a spinner by
        // adding null to the list.
        return properties.get(position) != null ? TYPE_ITEM : TYPE_PROGRESS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;

        if (type == TYPE_ITEM) {
            View view =LayoutInflater.from(context).inflate(R.layout.layout_property_item, parent, false);
            holder = new PropertyViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_progress_bar, parent, false);
            holder = new ProgressViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The branch is chosen by holder class rather than by view type. Any holder that is not a
        // PropertyViewHolder is cast to ProgressViewHolder.
        if (viewHolder instanceof PropertyViewHolder) {
            OtherPropEntity entity = properties.get(position);
            // If the entry is null, the recycled card keeps whatever it showed before.
            if (entity != null) {
                double daysSince = TimeUtils.now() - entity.getTimestamp();
                double daysSinceDivide = daysSince / 8.64E07;
                daysSinceDivide = Math.floor(daysSinceDivide);

                ((PropertyViewHolder) viewHolder).titleView.setText(entity.getProject());
                ((PropertyViewHolder) viewHolder).priceView.setText(AppUtils.urlDecode(entity.getPrice()));
                ((PropertyViewHolder) viewHolder).dateView.setText(TimeUtils.timeAgo(entity.getTimestamp()));

                // The landmark line is hidden for both a null and an empty landmark, and shown
                // again when a recycled view gets one.
                String landmark = entity.getLandmark();
                if (landmark == null || landmark.isEmpty()) {
                    ((PropertyViewHolder) viewHolder).landmarkView.setVisibility(View.GONE);
                } else {
                    ((PropertyViewHolder) viewHolder).landmarkView.setVisibility(View.VISIBLE);
                    ((PropertyViewHolder) viewHolder).landmarkView.setText(landmark);
                }

                ((PropertyViewHolder) viewHolder).descriptionView.setText(AppUtils.urlDecode(entity.getShortDescription()));
                ((PropertyViewHolder) viewHolder).actionsLayout.setVisibility(View.VISIBLE);

                // Both branches set visibility because holders are recycled, and a badge left
                // visible from an earlier row would otherwise remain.
                if (entity.isPrivate()) {
                    ((PropertyViewHolder) viewHolder).privateBadge.setVisibility(View.VISIBLE);
                } else {
                    ((PropertyViewHolder) viewHolder).privateBadge.setVisibility(View.GONE);
                }

                ((PropertyViewHolder) viewHolder).cardLayout.setOnClickListener(this);
                ((PropertyViewHolder) viewHolder).shortlistButton.setOnClickListener(this);
                ((PropertyViewHolder) viewHolder).messageButton.setOnClickListener(this);
                ((PropertyViewHolder) viewHolder).callButton.setOnClickListener(this);
                ((PropertyViewHolder) viewHolder).imagesButton.setOnClickListener(this);

                ((PropertyViewHolder) viewHolder).cardLayout.setTag(position);
                ((PropertyViewHolder) viewHolder).shortlistButton.setTag(position);
                ((PropertyViewHolder) viewHolder).messageButton.setTag(position);
                ((PropertyViewHolder) viewHolder).callButton.setTag(position);
                ((PropertyViewHolder) viewHolder).imagesButton.setTag(position);

                // Only entries of type "inventory" can show the images button. For those, NOT_SHOW
                // hides it and every other state shows the count: 1 gives "1 Image", 0 gives "0
                // Images" and 4 gives "4 Images".
                if ("inventory".equals(entity.getmType())) {
                    if (entity.getSv() == ImgCountVisibilityStateEnum.NOT_SHOW) {
                        ((PropertyViewHolder) viewHolder).imagesButton.setVisibility(View.GONE);
                    } else {
                        ((PropertyViewHolder) viewHolder).imagesButton.setVisibility(View.VISIBLE);
                        ((PropertyViewHolder) viewHolder).imagesButton.setText(entity.getNoOfImage() == 1 ? "1 Image" : entity.getNoOfImage() + " Images");

                        // A visible button is gray for SHOW_GRAY and blue for any other visible
                        // state.
                        if (entity.getSv() == ImgCountVisibilityStateEnum.SHOW_GRAY) {
                            ((PropertyViewHolder) viewHolder).imagesButton.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
                        } else {
                            ((PropertyViewHolder) viewHolder).imagesButton.setTextColor(context.getResources().getColor(R.color.colorBlue));
                        }
                    }
                } else {
                    ((PropertyViewHolder) viewHolder).imagesButton.setVisibility(View.GONE);
                }

                // The shortlist button looks selected when the property id is in
                // AppState.searchHistory. The click handler checks the same set.
                if (AppState.searchHistory != null && AppState.searchHistory.contains(entity.getPropId())) {
                    ((PropertyViewHolder) viewHolder).shortlistButton.setSelected(true);
                    ((PropertyViewHolder) viewHolder).shortlistButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                } else {
                    ((PropertyViewHolder) viewHolder).shortlistButton.setSelected(false);
                    ((PropertyViewHolder) viewHolder).shortlistButton.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
                }

                // The message button's selected state follows AppState.selectedFilters for this
                // property id.
                if (AppState.selectedFilters != null && AppState.selectedFilters.contains(entity.getPropId())) {
                    ((PropertyViewHolder) viewHolder).messageButton.setSelected(true);
                    ((PropertyViewHolder) viewHolder).messageButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                } else {
                    ((PropertyViewHolder) viewHolder).messageButton.setSelected(false);
                    ((PropertyViewHolder) viewHolder).messageButton.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
                }
            }
        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Resets the loading flag
     */
    public void resetLoading() {
        // The owner must call this after a page has been added, or no further load-more calls
        // happen.
        loading = false;
    }

    @Override
    public int getItemCount() {
        // The count includes any null progress entries, because they are real rows.
        return properties.size();
    }

    /**
     * Sets the load more listener
     * @param onLoadMoreListener
     */
    public void setLoadMoreListener(LoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onClick(View v) {
        // The tag is stored as an Integer, so toString followed by parseInt gets back the bound
        // position.
        int tag = Integer.parseInt(v.getTag().toString());
        OtherPropEntity prop = properties.get(tag);

        // Java checks every case label before using default, so the card layout and any other view
        // without a case below opens the property page.
        switch (v.getId()) {
            default:
                Bundle bundle = new Bundle();
                // The numeric propertyId is always 0 here; the property is identified by the
                // string "prop_id" together with "mtype".
                bundle.putLong("propertyId", 0);
                bundle.putString("prop_id", prop.getPropId());
                bundle.putString("mtype", prop.getmType());
                bundle.putString("source", sourceScreen);
                bundle.putString("PROPERTY_TITLE", prop.getProject());
                bundle.putString("PROPERTY_PROJECT_TITLE", prop.getProject());
                // String concatenation turns a null landmark into the text "null" rather than
                // leaving the extra unset.
                bundle.putString("PROPERTY_CITY_LANDMARK", "" + prop.getLandmark());

                // This is started for a result with request code 101, so the result goes to the
                // hosting Activity. The context must therefore be an Activity, or the cast throws
                // ClassCastException.
                Intent sellerPageIntent = new Intent(context, PropertyPageActivity.class);
                sellerPageIntent.putExtras(bundle);
                ((Activity) context).startActivityForResult(sellerPageIntent, 101);

                ((Activity) context).overridePendingTransition(R.anim.screen_in_right, R.anim.screen_stayput);
                break;
            case R.id.btn_shortlist:
                Button btn = (Button) v;
                ShortListEntity shortlist;
                String tag2;

                // A shortlisted property is unpinned using its stored entry from ShortListDao.
                // Otherwise a new entry is built, stamped now, with isSync 0. Only the button and
                // the posted event change here; this method does not update
                // AppState.searchHistory.
                if (AppState.searchHistory != null && AppState.searchHistory.contains(prop.getPropId())) {
                    btn.setSelected(false);
                    btn.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
                    // This path passes whatever ShortListDao returns for the property id straight
                    // into the event.
                    shortlist = ShortListDao.getByPropId(context, prop.getPropId());
                    tag2 = "unpinned";
                } else {
                    btn.setSelected(true);
                    btn.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    shortlist = new ShortListEntity();
                    shortlist.setProject(prop.getProject());
                    shortlist.setLandmark(prop.getLandmark());
                    shortlist.setShortDescription(prop.getShortDescription());
                    shortlist.setPrice(prop.getPrice());
                    shortlist.setPropId(prop.getPropId());
                    shortlist.setPropType(prop.getmType());
                    shortlist.setUserId(prop.getUserId());
                    shortlist.setUserName(prop.getUserName());
                    shortlist.setLevel(prop.getLevel());
                    shortlist.setRecognisedBy(prop.getRecognisedBy());
                    shortlist.setDegree(prop.getDegree());
                    shortlist.setTimestamp(TimeUtils.now());
                    shortlist.setIsSync(0);
                    tag2 = "pinned";
                }

                // Subscribers on BroexApp.eventBus get the entry together with "pinned" or
                // "unpinned" and decide what to persist.
                BroexApp.eventBus.post(new ShortlistEvent(shortlist, tag2));
                break;
            case R.id.btn_message:
                // The chat is addressed to the property's owner through userId and userName, and
                // starts with unread count 0 and the current time.
                ChatEntity chatEntity = new ChatEntity();
                chatEntity.setUserId(prop.getUserId());
                chatEntity.setUserName(prop.getUserName());
                chatEntity.setChatTimestamp(TimeUtils.now());
                chatEntity.setUnRead(0);

                Intent chatIntent = new Intent(context, OkuMessageActivity.class);
                bundle = new Bundle();
                bundle.putParcelable("entity", chatEntity);
                bundle.putString("propertyAge", TimeUtils.daysSince(prop.getTimestamp()));
                bundle.putString("source", "brokerPage");
                bundle.putString("prop_id", prop.getPropId());
                // The full property is sent as a JSON string built by AppUtils.entityToJson,
                // together with its id and type.
                bundle.putString("prop_desc", AppUtils.entityToJson(prop).toString());
                bundle.putString("prop_type", prop.getmType());

                // The "initial" flag and OkuMessageActivity.setChatView are used only when
                // AppState.citySuggestions exists and lacks the owner's userId. When the set is
                // null, neither happens.
                if (AppState.citySuggestions != null && !AppState.citySuggestions.contains(prop.getUserId())) {
                    bundle.putBoolean("initial", true);
                    OkuMessageActivity.setChatView(v);
                }

                chatIntent.putExtras(bundle);
                // Unlike the card click, the chat is started without a request code, so no result
                // returns to this screen.
                context.startActivity(chatIntent);

                ((Activity) context).overridePendingTransition(R.anim.screen_in_right, R.anim.screen_stayput);
                break;
            case R.id.btn_call:
                bundle = new Bundle();
                bundle.putString("propertyAge", TimeUtils.daysSince(prop.getTimestamp()));
                bundle.putString("mType", prop.getmType());
                bundle.putString("sourceScreen", sourceScreen);
                // The bundle names the endpoint "/v1/logCall" and goes with "Out Call" to
                // MessageFactory.sendCall, which runs before the dialer opens.
                bundle.putString("api_name", "/v1/logCall");

                JSONObject EXTRA_PROPERTY_DETAILS = AppUtils.entityToJson(prop);
                MessageFactory.sendCall(context, prop.getUserId(), "Out Call", bundle, prop.getPropId(), EXTRA_PROPERTY_DETAILS.toString(), prop.getmType());

                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The owner's userId is used as the phone number, with a plus sign added in front,
                // so userId "123" gives "tel:+123". ACTION_DIAL only fills the dialer and does not
                // place the call.
                intent.setData(Uri.parse("tel:+" + prop.getUserId()));
                context.startActivity(intent);
                break;
            case R.id.btn_imgs:
                // The grid is skipped when the property has no images and the viewer is not its
                // owner. The owner is matched by comparing userId with the stored "phone"
                // preference, which defaults to empty.
                if (prop.getNoOfImage() == 0 && !prop.getUserId().equals(PrefDataHandler.getInstance().getPrefs().getString("phone", ""))) {
                    return;
                }

                intent = new Intent(context, NewPropImageGridActivity.class);
                intent.putExtra("propId", prop.getPropId());
                context.startActivity(intent);

                ((OkuBrokerPage) context).overridePendingTransition(R.anim.screen_in_right, R.anim.screen_stayput);
                break;
        }
    }

    /**
     * Each child view is looked up once by id when the holder is created, and onBindViewHolder
     * then only sets the contents.
     */
    public static class PropertyViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView landmarkView;
        TextView descriptionView;
        TextView priceView;
        TextView dateView;
        Button shortlistButton;
        LinearLayout cardLayout;
        Button messageButton;
        Button callButton;
        LinearLayout actionsLayout;
        Button imagesButton;
        TextView privateBadge;

        public PropertyViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.txt_project);
            landmarkView = view.findViewById(R.id.txt_landmark);
            descriptionView = view.findViewById(R.id.txt_desc);
            priceView = view.findViewById(R.id.txt_price);
            dateView = view.findViewById(R.id.txt_date);
            cardLayout = view.findViewById(R.id.layout_card);
            shortlistButton = view.findViewById(R.id.btn_shortlist);
            messageButton = view.findViewById(R.id.btn_message);
            callButton = view.findViewById(R.id.btn_call);
            actionsLayout = view.findViewById(R.id.layout_action);
            imagesButton = view.findViewById(R.id.btn_imgs);
            privateBadge = view.findViewById(R.id.badge_sharing_type);
        }
    }

    /**
     * This holder has no data; binding only makes the spinner indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
