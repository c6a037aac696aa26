/*
 * Binds a list of OtherPropEntity search results into a RecyclerView of four card kinds, chosen by
 * each entity's type. The kinds are property cards, a trailing loader, "custom" add-now prompts
 * and "b" broker calls to action. The owner's list is read by position during both binding and
 * clicks, so it must only change together with a notify call. Property cards open and close their
 * details through a flag stored on each entity, and opening one card first clears the flag on all
 * the others. Card clicks log analytics and start calls, chats, property or broker pages, or post
 * a shortlist event. The add card follows a deep link, and the broker card hands a bundle to the
 * BundleCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.broex.BroexApp;
import in.oku.broex.OkuBrokerPage;
import in.oku.broex.OkuMessageActivity;
import in.oku.broex.PropertyPageActivity;
import in.oku.entity.ChatEntity;
import in.oku.entity.OtherPropEntity;
import in.oku.entity.ShortListEntity;
import in.oku.events.ShortlistEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchPropertyListAdapter extends RecyclerView.Adapter {

    /**
     * These view-type codes only need to be distinct: getItemViewType picks one per position, and
     * onCreateViewHolder inflates the matching layout for it.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADD = 1;
    private static final int TYPE_LOADER = 2;
    private static final int TYPE_BROKER = 4;


    /**
     * Used as a plain Context and also cast to Activity to start activities with transitions, so
     * those clicks need it to be an Activity.
     */
    private Context context;
    private ArrayList<OtherPropEntity> entities;
    public boolean showAll;

    private String listType;
    /**
     * Together with listType and propertyType this forms the source for call logs and broker
     * pages. For example, listType "Rent" with propertyType "X" gives "search_Rent_X".
     */
    private String sourcePrefix = "search_";
    private String propertyType;
    /**
     * Only the broker card click parses this, reading its "str" field for analytics.
     */
    private String searchJson;
    private PropertySearchFragment handler;
    private BundleCallback cardListener;
    /**
     * One Handler schedules the delayed detail reveals for all cards. Each holder keeps its
     * pending Runnable so a later bind can cancel it.
     */
    private final Handler revealHandler = new Handler();

    /**
     * Keeps the caller's list object itself, so the owner's changes show here after a notify call.
     */
    public SearchPropertyListAdapter(Context context, ArrayList<OtherPropEntity> entities, String listType, String propertyType, String searchJson, PropertySearchFragment handler, BundleCallback bundleCallback) {

        this.context = context;
        this.entities = entities;
        this.listType = listType;
        this.propertyType = propertyType;
        this.searchJson = searchJson;
        this.handler = handler;
        this.cardListener = bundleCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewHolder stays null for a view type outside the four cases; getItemViewType only
        // returns those four.
        RecyclerView.ViewHolder viewHolder = null;
        View v;

        switch (viewType) {
            case TYPE_ADD:
                v = LayoutInflater.from(context).inflate(R.layout.list_add_msg, parent, false);
                viewHolder = new AddNowHolder(v);
                break;
            case TYPE_LOADER:
                v = LayoutInflater.from(context).inflate(R.layout.list_loader_msg, parent, false);
                viewHolder = new ProgressHolder(v);
                break;
            case TYPE_ITEM:
                v = LayoutInflater.from(context).inflate(R.layout.list_search_card, parent, false);
                viewHolder = new PropertyHolder(v);
                break;
            case TYPE_BROKER:
                v = LayoutInflater.from(context).inflate(R.layout.broker_call_to_action,parent,false);
                viewHolder = new BrokerCardHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The position indexes entities directly, so the list must still match the count the
        // adapter last reported.
        final OtherPropEntity entity = entities.get(position);

        // A null entry returns early and leaves the recycled view as it was last bound.
        if (entity == null)
            return;

        // A "progress" or "include_nearby" entity that reached a PropertyHolder is not bound
        // here; its card is hidden instead.
        boolean placeholder = entity.getType().equals("progress") || entity.getType().equals("include_nearby");
        // A "progress" entity that is not last, or any "include_nearby" entity, gets TYPE_ITEM and
        // lands in a PropertyHolder. Visibility is set on every bind, so a card hidden for a
        // placeholder shows again when reused for a real entity.
        if (holder instanceof PropertyHolder)
            holder.itemView.setVisibility(placeholder ? View.GONE : View.VISIBLE);
        if (holder instanceof PropertyHolder && !placeholder) {

            PropertyHolder item = (PropertyHolder) holder;

            // The same avatar is used while loading and on error, so a missing photo still shows a
            // drawable built from the user name.
            final LetterAvatarDrawable avatarDrawable = LetterAvatarDrawable.ofName(entity.getUserName());

            GlideImageLoader.GlideWrapperBuilder builder = new GlideImageLoader.GlideWrapperBuilder(AppUtils.buildImageUrl(entity.getUserId()),
                    item.photo, context);
            builder.setPlaceholder(avatarDrawable);
            builder.setErrorPlaceholder(avatarDrawable);
            builder.setScaleType(GlideImageLoader.ScaleType.CIRCLE_CROP);
            builder.load();

            // The timestamp is stored as a string and parsed with Long.valueOf, so a non-numeric
            // value throws NumberFormatException during binding.
            item.timeView.setText(TimeUtils.timeAgo(Long.valueOf(entity.getTimestamp())));

            // Only mType "requirement", in any case, shows the orange label. The else branch hides
            // it so a recycled card does not keep it.
            if (entity.getmType().equalsIgnoreCase("requirement")) {
                item.typeLabel.setTextColor(context.getResources().getColor(R.color.orange));
                item.typeLabel.setText("Requirement");
                item.typeLabel.setVisibility(View.VISIBLE);
            } else {
                item.typeLabel.setVisibility(View.GONE);
            }

            item.nameView.setText(entity.getUserName());

            item.projectView.setText(entity.getProject());

            item.priceView.setText(AppUtils.urlDecode(entity.getPrice()));

            item.descriptionView.setText(AppUtils.urlDecode(entity.getShortDescription()));

            // The flag lives on the entity, not the holder, so the open or closed state follows
            // the data when views are recycled.
            animateDetails(entity.isShowDetailFlag(), item);

            // show pin in case of entity present in search History
            if (AppState.searchHistory != null && AppState.searchHistory
                    .contains(entity.getPropId())) {

                // The pin state is matched by prop id against AppState.searchHistory. A null
                // history always shows the card unpinned.
                tintShortlistState(item.shortlistIcon, item.pinIcon,
                        item.shortlistLabel,
                        true);

            } else {

                // Both branches call tintShortlistState, so a recycled card does not keep the pin
                // of the item it showed before.
                tintShortlistState(item.shortlistIcon, item.pinIcon,
                        item.shortlistLabel,
                        false);
            }

        } else if (holder instanceof AddNowHolder) {

            AddNowHolder item = (AddNowHolder) holder;
            // The position goes into the tags because AddNowHolder.onClick reads it from the
            // clicked view to find its entity.
            item.typeView.setTag(position);
            item.addButton.setTag(position);

            item.typeView.setText(entity.getCustTypeText());
            item.addButton.setText(entity.getCustActionBtnText());

        } else if (holder instanceof BrokerCardHolder) {

            BrokerCardHolder item = (BrokerCardHolder) holder;
            item.actionButton.setText(entity.getCustActionBtnText());
            item.titleView.setText(entity.getCustTypeText());
            // BrokerCardHolder.onClick reads this tag back to find the entity whose api and params
            // it forwards.
            item.actionButton.setTag(position);
        }

    }

    @Override
    public int getItemCount() {
        // Counts every entity, including placeholders that bind to hidden cards.
        return entities.size();
    }

    @Override
    public int getItemViewType(int position) {

        OtherPropEntity otherPropEntity = entities.get(position);
        int viewType;
        // Only a "progress" entity in the last position becomes the loader. With 10 entities,
        // "progress" at index 9 shows the loader. At index 4 it falls through to TYPE_ITEM and
        // onBindViewHolder hides it.
        if (position == (entities.size() - 1) && "progress".equals(otherPropEntity.getType())) {
            viewType = TYPE_LOADER;
        } else if ("custom".equals(otherPropEntity.getType())) {
            viewType = TYPE_ADD;
        } else if ("b".equals(otherPropEntity.getType())) {
            viewType = TYPE_BROKER;
        } else {
            viewType = TYPE_ITEM;
        }

        return viewType;
    }

    /**
     * Clears every entity's detail flag and rebinds all items, so any open card closes before
     * another opens.
     */
    private void clearDetailFlags() {

        for (int i = 0; i < entities.size(); i++)
            entities.get(i).setShowDetailFlag(false);

        // A full refresh is needed because the open card could be anywhere in the list.
        notifyDataSetChanged();

    }

    private void animateDetails(boolean show, final PropertyHolder item) {

        // Cancels a reveal still pending from an earlier bind of this holder. This keeps a card
        // that was closed or rebound within 200 ms from showing its details afterwards.
        if (item.revealTask != null)
            revealHandler.removeCallbacks(item.revealTask);
        if (show) {
            item.root.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            // Slides the views up from 50 pixels below over 500 ms. One Animation object is shared
            // by all eleven views, so they move in step.
            TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 50.0f, 0.0f);
            anim.setDuration(500);
            item.detailsLayout.setAnimation(anim);
            item.nameView.setAnimation(anim);
            item.detailLine.setAnimation(anim);
            item.callIcon.setAnimation(anim);
            item.chatIcon.setAnimation(anim);
            item.shortlistIcon.setAnimation(anim);
            item.moreIcon.setAnimation(anim);
            item.callLabel.setAnimation(anim);
            item.chatLabel.setAnimation(anim);
            item.shortlistLabel.setAnimation(anim);
            item.moreLabel.setAnimation(anim);

            // The Handler is bound to the looper of the thread that creates the adapter, which is
            // the main thread, so the visibility change also runs there.
            item.revealTask = new Runnable() {
                @Override
                public void run() {
                    setDetailVisibility(View.VISIBLE, item);
                }
            };
            // The views are made visible 200 ms after the slide is set up, on the thread of the
            // looper that owns revealHandler.
            revealHandler.postDelayed(item.revealTask, 200);
        } else {
            item.root.setBackgroundColor(ContextCompat.getColor(context, R.color.cardview_light_layout));

            // Closing hides the details at once, with no animation or delay.
            setDetailVisibility(View.GONE, item);
        }
    }

    /**
     * Applies one visibility to the same eleven views that animateDetails animates.
     */
    private void setDetailVisibility(int visibilityFlag, PropertyHolder item) {
        item.detailsLayout.setVisibility(visibilityFlag);
        item.nameView.setVisibility(visibilityFlag);
        item.detailLine.setVisibility(visibilityFlag);
        item.callIcon.setVisibility(visibilityFlag);
        item.chatIcon.setVisibility(visibilityFlag);
        item.shortlistIcon.setVisibility(visibilityFlag);
        item.moreIcon.setVisibility(visibilityFlag);
        item.callLabel.setVisibility(visibilityFlag);
        item.chatLabel.setVisibility(visibilityFlag);
        item.shortlistLabel.setVisibility(visibilityFlag);
        item.moreLabel.setVisibility(visibilityFlag);
    }

    private void tintShortlistState(ImageView shortlistIcon,
                                    ImageView pinIcon,
                                    TextView shortlistLabel,
                                    boolean selected) {

        // The selected state colours the icon, label and pin with quoin_red and shows the pin. The
        // unselected state greys all three and hides the pin.
        if (selected) {

            shortlistIcon.setColorFilter(ContextCompat.getColor(context, R.color.quoin_red));
            shortlistLabel.setTextColor(ContextCompat.getColor(context, R.color.quoin_red));
            pinIcon.setColorFilter(ContextCompat.getColor(context, R.color.quoin_red));

            pinIcon.setVisibility(View.VISIBLE);
        } else {
            shortlistIcon.setColorFilter(ContextCompat.getColor(context, R.color.icon_grey));
            shortlistLabel.setTextColor(ContextCompat.getColor(context, R.color.icon_grey));
            pinIcon.setColorFilter(ContextCompat.getColor(context, R.color.icon_grey));

            pinIcon.setVisibility(View.GONE);
        }
    }

    private boolean isOwnProperty(OtherPropEntity entity) {

        SharedPreferences prefs = PrefDataHandler.getInstance().getPrefs();

        String userId = prefs.getString("phone", "");

        // The card owner's user id is compared, ignoring case, with the stored "phone" preference.
        // The call branch dials that same id as "tel:+" plus the id.
        if (entity.getUserId().equalsIgnoreCase(userId)) {

            return true;

        } else {

            return false;
        }
    }

    private void openPropertyPage(OtherPropEntity entity) {

        FirebaseAnalytics.getInstance(context)
                .logEvent("search_detail", buildAnalyticsBundle(entity));

        Bundle bundle = new Bundle();

        // propertyId is always 0 here; prop_id carries the entity's own id.
        bundle.putLong("propertyId", (long) 0);
        bundle.putString("prop_id", entity.getPropId());
        bundle.putString("mtype", entity.getmType());
        // This source uses a "search_" literal with listType and propertyType, the same form as
        // the sourcePrefix strings built in the holders.
        bundle.putString("source", "search_" + listType + "_" + propertyType);


        bundle.putString("PROPERTY_TITLE", entity.getProject());
        bundle.putString("PROPERTY_PROJECT_TITLE", entity.getProject());
        // Concatenating with "" turns a null landmark into the text "null" rather than a null
        // extra.
        bundle.putString("PROPERTY_CITY_LANDMARK", "" + entity.getLandmark());



        // The cast below throws unless context is an Activity. Request code 101 lets that activity
        // tell this result apart in onActivityResult.
        Intent intent = new Intent(context, PropertyPageActivity.class);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 101);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }


    /**
     * Every analytics event in this adapter that takes an entity uses this bundle, so they all
     * carry the prop id, mType, listType and propertyType.
     */
    private Bundle buildAnalyticsBundle(OtherPropEntity entity) {

        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("feed_id", entity.getPropId());
        analyticsBundle.putString("mtype", entity.getmType());
        analyticsBundle.putString("dtype", listType);
        analyticsBundle.putString("ptype", propertyType);

        return analyticsBundle;
    }

    /**
     * Holds one property card's views and handles its clicks. It reads the enclosing adapter's
     * entities, which is why it is an inner class.
     */
    class PropertyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photo;
        TextView timeView;
        TextView priceView;
        TextView projectView;
        TextView descriptionView;
        TextView typeLabel;
        TextView nameView;
        TextView detailLine;
        View detailsLayout;
        ImageView shortlistIcon;
        TextView shortlistLabel;
        ImageView callIcon;
        TextView callLabel;
        ImageView chatIcon;
        TextView chatLabel;
        ImageView moreIcon;
        TextView moreLabel;
        ImageView pinIcon;
        ConstraintLayout root;
        /**
         * The reveal Runnable still pending for this card, if any, kept so animateDetails can
         * cancel it on a rebind.
         */
        Runnable revealTask;

        public PropertyHolder(View view) {

            super(view);

            photo = view.findViewById(R.id.userPhoto);
            projectView = view.findViewById(R.id.prop_project);
            descriptionView = view.findViewById(R.id.prop_desc);
            priceView = view.findViewById(R.id.prop_price);
            timeView = view.findViewById(R.id.post_time);
            typeLabel = view.findViewById(R.id.label_req);
            nameView = view.findViewById(R.id.text_name);
            detailLine = view.findViewById(R.id.detail_line);
            pinIcon = view.findViewById(R.id.shortlist_state);
            detailsLayout = view.findViewById(R.id.details_layout);
            shortlistIcon = view.findViewById(R.id.shortlist_icon);
            callIcon = view.findViewById(R.id.call_icon);
            chatIcon = view.findViewById(R.id.msg_icon);
            moreIcon = view.findViewById(R.id.more_icon);
            shortlistLabel = view.findViewById(R.id.shortlist_label);
            chatLabel = view.findViewById(R.id.msg_label);
            callLabel = view.findViewById(R.id.call_label);
            moreLabel = view.findViewById(R.id.more_label);
            root = view.findViewById(R.id.root_layout);

            // One listener serves ten views, and onClick switches on the view id. The labels,
            // nameView, detailLine and pinIcon get no listener.
            shortlistIcon.setOnClickListener(this);
            photo.setOnClickListener(this);
            moreIcon.setOnClickListener(this);
            chatIcon.setOnClickListener(this);
            callIcon.setOnClickListener(this);
            timeView.setOnClickListener(this);
            priceView.setOnClickListener(this);
            projectView.setOnClickListener(this);
            descriptionView.setOnClickListener(this);
            typeLabel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition returns NO_POSITION for an item being removed or not yet laid
            // out, and the click is then dropped.
            int position = getAdapterPosition();

            if (position == RecyclerView.NO_POSITION || entities.size() <= 0)
                return;

            OtherPropEntity otherPropertyEntity = entities.get(position);

            switch (v.getId()) {

                // These five content views share one action. They open the page for the user's own
                // property, and otherwise open or close the inline details.
                case R.id.post_time:
                case R.id.label_req:
                case R.id.prop_price:
                case R.id.prop_desc:
                case R.id.prop_project:

                    FirebaseAnalytics.getInstance(context)
                            .logEvent("search_card_select", buildAnalyticsBundle(otherPropertyEntity));

                    if (isOwnProperty(otherPropertyEntity)) {

                        openPropertyPage(otherPropertyEntity);

                    } else {

                        // An open card only flips its own flag back to closed. Opening first
                        // clears every flag, so after the click only this card is open.
                        // clearDetailFlags has already refreshed all items, so the
                        // notifyItemChanged that follows repeats this one.
                        if (otherPropertyEntity.isShowDetailFlag()) {

                            otherPropertyEntity.setShowDetailFlag(!otherPropertyEntity.isShowDetailFlag());

                            notifyItemChanged(getAdapterPosition());

                        } else {

                            clearDetailFlags();

                            otherPropertyEntity.setShowDetailFlag(!otherPropertyEntity.isShowDetailFlag());

                            notifyItemChanged(getAdapterPosition());
                        }
                    }
                    break;
                case R.id.call_icon:

                    FirebaseAnalytics.getInstance(context)
                            .logEvent("search_call", buildAnalyticsBundle(otherPropertyEntity));

                    // This bundle goes to MessageFactory.sendCall along with the entity as JSON.
                    // daysSince turns the entity's timestamp into the property's age.
                    Bundle log = new Bundle();
                    log.putString("propertyAge", TimeUtils.daysSince(otherPropertyEntity.getTimestamp()));
                    log.putString("mType", otherPropertyEntity.getmType());
                    log.putString("sourceScreen", sourcePrefix + listType + "_" + propertyType);
                    log.putString("api_name", "/v1/logCall");

                    JSONObject data = AppUtils.entityToJson(otherPropertyEntity);

                    MessageFactory.sendCall(context, otherPropertyEntity.getUserId(),
                            "Out Call", log, otherPropertyEntity.getPropId(), data.toString(),
                            otherPropertyEntity.getmType());

                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in and needs no
                    // call permission. The user id is dialled with a leading +.
                    callIntent.setData(Uri.parse("tel:+" + otherPropertyEntity.getUserId()));
                    context.startActivity(callIntent);

                    break;
                case R.id.msg_icon:

                    FirebaseAnalytics.getInstance(context)
                            .logEvent("search_chat", buildAnalyticsBundle(otherPropertyEntity));

                    // A new ChatEntity is built for the card's owner, with the current time and
                    // zero unread, for OkuMessageActivity to open.
                    ChatEntity newEntity = new ChatEntity();

                    newEntity.setUserId(otherPropertyEntity.getUserId());
                    newEntity.setUserName(otherPropertyEntity.getUserName());
                    newEntity.setChatTimestamp(TimeUtils.now());
                    newEntity.setUnRead(0);

                    Intent chatIntent = new Intent(context, OkuMessageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity", newEntity);
                    bundle.putString("prop_id", otherPropertyEntity.getPropId());
                    bundle.putString("prop_desc", AppUtils.entityToJson(otherPropertyEntity).toString());
                    bundle.putString("prop_type", otherPropertyEntity.getmType());
                    bundle.putString("propertyAge", TimeUtils.daysSince(otherPropertyEntity.getTimestamp()));

                    // Only the "Buy/Sell" and "Rent" list types set a source, and any other
                    // listType leaves it out. "Buy/Sell" is written as "buySell" in the source.
                    if ("Buy/Sell".equals(listType)) {

                        bundle.putString("source", "search_buySell_" + propertyType);

                    } else if ("Rent".equals(listType)) {

                        bundle.putString("source", "search_rent_" + propertyType);

                    }

                    // initial is set only when citySuggestions exists and does not contain this
                    // user id. A null citySuggestions skips the step.
                    if (AppState.citySuggestions != null && !AppState.citySuggestions
                            .contains(otherPropertyEntity.getUserId())) {

                        bundle.putBoolean("initial", true);
                        OkuMessageActivity.setChatView(v);
                    }

                    chatIntent.putExtras(bundle);
                    context.startActivity(chatIntent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    break;
                case R.id.shortlist_icon:
                    ShortListEntity shortListEntity;
                    String stateFlag;
                    // Membership in AppState.searchHistory decides pin or unpin. The tint
                    // changes at once, but this code never edits searchHistory itself; it only
                    // posts a ShortlistEvent carrying "pinned" or "unpinned".
                    if (AppState.searchHistory != null && AppState.searchHistory.contains(otherPropertyEntity.getPropId())) {
                        // already shortlisted --> mark as delete.
                        tintShortlistState(shortlistIcon, pinIcon, shortlistLabel, false);
                        // Unpinning sends the stored entry found by prop id, so the event carries
                        // whatever ShortListDao returns for it.
                        shortListEntity = ShortListDao.getByPropId(context, otherPropertyEntity.getPropId());
                        stateFlag = "unpinned";

                    } else {
                        // Build a new shortlist entry, marked as unsynced.
                        FirebaseAnalytics.getInstance(context)
                                .logEvent("search_shortlist", buildAnalyticsBundle(otherPropertyEntity));

                        tintShortlistState(shortlistIcon, pinIcon, shortlistLabel, true);
                        shortListEntity = new ShortListEntity();
                        shortListEntity.setProject(otherPropertyEntity.getProject());
                        shortListEntity.setLandmark(otherPropertyEntity.getLandmark());
                        shortListEntity.setShortDescription(otherPropertyEntity.getShortDescription());
                        shortListEntity.setPrice(otherPropertyEntity.getPrice());
                        shortListEntity.setPropId(otherPropertyEntity.getPropId());
                        shortListEntity.setPropType(otherPropertyEntity.getmType());

                        shortListEntity.setUserId(otherPropertyEntity.getUserId());
                        shortListEntity.setUserName(otherPropertyEntity.getUserName());

                        shortListEntity.setLevel(otherPropertyEntity.getLevel());
                        shortListEntity.setRecognisedBy(otherPropertyEntity.getRecognisedBy());
                        shortListEntity.setDegree(otherPropertyEntity.getDegree());
                        shortListEntity.setTimestamp(TimeUtils.now());
                        shortListEntity.setIsSync(0);
                        stateFlag = "pinned";
                    }
                    BroexApp.eventBus.post(new ShortlistEvent(shortListEntity, stateFlag));

                    break;
                case R.id.more_icon:
                    // The more icon opens the property page directly, without the own-property
                    // check that the content views make.
                    openPropertyPage(otherPropertyEntity);
                    break;

                case R.id.userPhoto:
                    Bundle data1 = new Bundle();
                    data1.putString("user_id", otherPropertyEntity.getUserId());
                    // Request code 1 differs from the 101 used for property pages, so the activity
                    // can tell the two results apart.
                    Intent intent = new Intent(context, OkuBrokerPage.class);
                    data1.putString("source", sourcePrefix + listType + "_" + propertyType);
                    intent.putExtras(data1);
                    ((Activity) context).startActivityForResult(intent, 1);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    break;
            }

        }
    }

    /**
     * Holds the loader row's views; onBindViewHolder binds nothing to it.
     */
    public class ProgressHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ProgressBar progressBar;

        public ProgressHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.type);
            progressBar = view.findViewById(R.id.progress);

        }
    }

    class AddNowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView typeView;
        Button addButton;

        public AddNowHolder(View view) {
            super(view);

            typeView = view.findViewById(R.id.type);
            addButton = view.findViewById(R.id.add);

            addButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The tag set in onBindViewHolder is an Integer, unboxed by this cast. It names the
            // entity whose deep link is opened.
            int position = (int) v.getTag();

            OtherPropEntity otherPropEntity = entities.get(position);
            switch (v.getId()) {

                case R.id.add:

                    FirebaseAnalytics.getInstance(context).logEvent("search_add_now", null);

                    Intent prefIntent = new Intent(Intent.ACTION_VIEW);
                    // The deep link decides which activity handles the intent. startActivity
                    // throws ActivityNotFoundException if no activity matches.
                    prefIntent.setData(Uri.parse(otherPropEntity.getDeeplink()));
                    prefIntent.putExtra("sourceScreen", "search");
                    ((Activity) context).startActivity(prefIntent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                    break;
            }

        }
    }

    public class BrokerCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        Button actionButton;

        public BrokerCardHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            actionButton = itemView.findViewById(R.id.action);
            actionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Any failure in the analytics step is caught, so a missing or unparsable searchJson
            // or "str" field only skips the event. The bundle below is still sent.
            try {
                JSONObject jsonObject = new JSONObject(searchJson);
                Bundle b = new Bundle();
                b.putString("search_term", jsonObject.getString("str"));
                FirebaseAnalytics.getInstance(context).logEvent(
                        "search_broker", b);
            } catch (Exception e) {
                e.printStackTrace();
            }


            int position = (int) v.getTag();
            OtherPropEntity otherPropEntity = entities.get(position);

            // Sends the broker card's own api and params, with isFromSearchCustomBrokerCard set,
            // to the BundleCallback given to the constructor.
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromSearchCustomBrokerCard", true);
            bundle.putString("api", otherPropEntity.getApi());
            bundle.putString("params", otherPropEntity.getParams());

            cardListener.onBundleReceived(bundle);

        }
    }
}
