/*
 * Binds OtherPropEntity rows as one of two cards. An entity whose type is exactly "b" gets a
 * custom-broker card; every other entity gets a property card with the poster's avatar, age,
 * connection degree, rating, listing type, details and a call/message/shortlist row. The adapter
 * is the click listener for every clickable view: getView writes the row position into each one's
 * tag, and onClick reads it back and dispatches on the view id. Depending on the id, onClick opens
 * a chat, an image grid, a property page, a broker profile, a broker list or the dialer, or posts
 * a ShortlistEvent on BroexApp.eventBus. Button highlights are read from AppState lists on every
 * bind. The source string goes into the extras of the screens it opens.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import in.oku.broex.BroexApp;
import in.oku.broex.CustomBrokerListActivity;
import in.oku.broex.HomeActivity;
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

public class PropertyCardAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;

    /**
     * Forwarded as "source" or "sourceScreen" in the extras of every screen this adapter opens.
     */
    private String source;

    private ArrayList<OtherPropEntity> entities;

    /**
     * One holder class serves both layouts; broker-card rows fill only descriptionLabel and
     * customBrokerButton.
     */
    static class PropertyCardViewHolder {

        //user card
        ImageView photo;
        TextView degreeLabel;
        TextView timeLabel;
        TextView typeLabel;
        TextView userNameLabel;
        LinearLayout userCard;
        TextView recognitionsLabel;
        RatingBar ratingBar;


        //property card
        Button imageCountButton;
        LinearLayout actionsRow;



        LinearLayout propertyCard;
        TextView projectLabel;
        TextView landmarkLabel;
        TextView descriptionLabel;
        TextView priceLabel;
        Button messageButton;
        Button shortlistButton;
        Button callButton;

        //search result card for custom broker
        Button customBrokerButton;

        private PropertyCardViewHolder() {}

    } // viewholder class

    public PropertyCardAdapter(Context context, ArrayList<OtherPropEntity> entities, String source) {
        this.context = context;
        this.entities = entities;
        this.source = source;
    } // constructor

    @Override
    public int getCount() {
        return entities.size();
    } // method

    @Override
    public Object getItem(int position) {
        return getEntityAt(position);
    } // method

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null type or any value other than exactly "b" maps to 0, the property card; "b" maps
        // to 1, the broker card.
        OtherPropEntity entity = entities.get(position);
        if(entity.getType() == null) {
            return 0;
        } else {
            if("b".equals(entity.getType())) {
                return 1;
            } else {
                return 0;
            }
        }
    } // method

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType returns, so the list recycles a view
        // only into rows of its own layout and the tag casts below get the matching holder.
        return 2;
    } //method


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PropertyCardViewHolder viewHolder;
        int rowType = getItemViewType(position);


        switch (rowType) {

            // inflating basic card
            case 0:
                // Listeners are attached only when a row is first inflated; since the handler
                // finds the row through the view tags, a recycled row only needs its tags
                // rewritten.
                if (convertView == null) {
                    viewHolder = new PropertyCardViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.property_card, parent, false);
                    viewHolder.photo = (ImageView) convertView.findViewById(R.id.search_item_photo);
                    viewHolder.typeLabel = (TextView) convertView.findViewById(R.id.text_type);
                    viewHolder.userNameLabel = (TextView) convertView.findViewById(R.id.name_label);
                    viewHolder.timeLabel = (TextView) convertView.findViewById(R.id.text_time);
                    viewHolder.userCard = (LinearLayout) convertView.findViewById(R.id.user_card);
                    viewHolder.userCard.setOnClickListener(this);
                    viewHolder.degreeLabel = (TextView) convertView.findViewById(R.id.degree);
                    viewHolder.landmarkLabel = (TextView) convertView.findViewById(R.id.landmark_label);
                    viewHolder.projectLabel = (TextView) convertView.findViewById(R.id.project_label);
                    viewHolder.descriptionLabel = (TextView) convertView.findViewById(R.id.description_label);
                    viewHolder.priceLabel = (TextView) convertView.findViewById(R.id.item_price_label);
                    viewHolder.actionsRow = (LinearLayout) convertView.findViewById(R.id.actions_row);
                    viewHolder.propertyCard = (LinearLayout) convertView.findViewById(R.id.property_card);
                    viewHolder.propertyCard.setOnClickListener(this);
                    viewHolder.callButton = (Button) convertView.findViewById(R.id.callButton);
                    viewHolder.messageButton = (Button) convertView.findViewById(R.id.msgButton);
                    viewHolder.shortlistButton = (Button) convertView.findViewById(R.id.shortlistButton);
                    viewHolder.callButton.setOnClickListener(this);
                    viewHolder.messageButton.setOnClickListener(this);
                    viewHolder.shortlistButton.setOnClickListener(this);
                    viewHolder.imageCountButton = (Button) convertView.findViewById(R.id.img_count_btn);
                    viewHolder.imageCountButton.setOnClickListener(this);
                    viewHolder.ratingBar = ((RatingBar) convertView.findViewById(R.id.user_card_rating_bar));
                    viewHolder.recognitionsLabel = ((TextView) convertView.findViewById(R.id.text_recognitions));
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (PropertyCardViewHolder) convertView.getTag();
                } // view holder handling


                OtherPropEntity entity = getEntityAt(position);
                if(entity != null) {


                    // The letter avatar built from the user name stands in while the photo loads
                    // and when it fails; the photo URL comes from the user id and is shown
                    // circle-cropped.
                    LetterAvatarDrawable letterAvatarDrawable = LetterAvatarDrawable.ofName(entity.getUserName());
                    GlideImageLoader.GlideWrapperBuilder glideRequestBuilder = new GlideImageLoader.GlideWrapperBuilder(AppUtils.buildImageUrl(entity.getUserId()), viewHolder.photo, context);
                    glideRequestBuilder.setErrorPlaceholder(letterAvatarDrawable);
                    glideRequestBuilder.setPlaceholder(letterAvatarDrawable);
                    glideRequestBuilder.setScaleType(GlideImageLoader.ScaleType.CIRCLE_CROP);
                    glideRequestBuilder.load();

                    // The timestamp string is parsed with Long.valueOf, which throws
                    // NumberFormatException for non-numeric text.
                    String timeAgo = TimeUtils.timeAgo(Long.valueOf(entity.getTimestamp()));
                    viewHolder.timeLabel.setText(timeAgo);

                    // set position for the click handler
                    viewHolder.userCard.setTag(position);
                    // Every clickable view gets the current position, because onClick resolves the
                    // entity only through the tag.
                    viewHolder.propertyCard.setTag(position);
                    viewHolder.shortlistButton.setTag(position);
                    viewHolder.messageButton.setTag(position);
                    viewHolder.callButton.setTag(position);
                    viewHolder.imageCountButton.setTag(position);

                    // image count display
                    if (entity.getSv() == ImgCountVisibilityStateEnum.NOT_SHOW) {
                        viewHolder.imageCountButton.setVisibility(View.GONE);
                    } else {
                        viewHolder.imageCountButton.setVisibility(View.VISIBLE);
                        // One image reads "1 Image", any other count reads "<n> Images" (3 gives
                        // "3 Images"). SHOW_GRAY greys the text; any other shown state uses
                        // custom_button.
                        viewHolder.imageCountButton.setText((entity.getNoOfImage() == 1)?"1 Image" : "" + entity.getNoOfImage() + " Images");
                        if( entity.getSv() ==  ImgCountVisibilityStateEnum.SHOW_GRAY) {
                            viewHolder.imageCountButton.setTextColor(context.getResources().getColor(R.color.property_image_text_gray));
                        } else {
                            viewHolder.imageCountButton.setTextColor(context.getResources().getColor(R.color.custom_button));
                        }
                    }

                    bindRatings(viewHolder, entity, convertView);
                    // Degree 0 clears the label, 1 to 3 get "st", "nd", "rd", and every other
                    // value gets "th", so 4 shows "4th".
                    if(entity.getDegree() == 0) {
                        viewHolder.degreeLabel.setText("");
                    } else if (entity.getDegree() == 1) {
                        viewHolder.degreeLabel.setText(entity.getDegree() + "st");
                    } else if (entity.getDegree() == 2) {
                        viewHolder.degreeLabel.setText(entity.getDegree() + "nd");
                    } else if (entity.getDegree() == 3) {
                        viewHolder.degreeLabel.setText(entity.getDegree() + "rd");
                    } else {
                        viewHolder.degreeLabel.setText(entity.getDegree() + "th");
                    }

                    //if this is not a reco card
                    viewHolder.typeLabel.setVisibility(View.VISIBLE);

                    String propertyType = entity.getmType();

                    // A case-insensitive match on "inventory" gives an inventory label, "Private
                    // Inventory" when the entity is private. Any other value is labelled
                    // Requirement. The type must not be null here.
                    if(propertyType.equalsIgnoreCase("inventory")) {
                        viewHolder.typeLabel.setTextColor(context.getResources().getColor(R.color.inventory_color));
                        if(entity.isPrivate()) {
                            viewHolder.typeLabel.setText("Private Inventory");
                        } else {
                            viewHolder.typeLabel.setText("Inventory");
                        }
                    } else {
                        viewHolder.typeLabel.setTextColor(context.getResources().getColor(R.color.requirement_color));
                        viewHolder.typeLabel.setText("Requirement");
                    }

                    viewHolder.userNameLabel.setText(entity.getUserName());

                    // Hidden for a null or empty landmark so the card does not leave a blank line.
                    String landmark = entity.getLandmark();
                    if(landmark != null && !landmark.isEmpty()) {
                        viewHolder.landmarkLabel.setVisibility(View.VISIBLE);
                        viewHolder.landmarkLabel.setText(landmark);
                    } else {
                        viewHolder.landmarkLabel.setVisibility(View.GONE);
                    }
                    viewHolder.projectLabel.setText(entity.getProject());
                    // Description and price pass through AppUtils.urlDecode before display.
                    viewHolder.descriptionLabel.setText(AppUtils.urlDecode(entity.getShortDescription()));
                    viewHolder.priceLabel.setText(AppUtils.urlDecode(entity.getPrice()));


                    // Listing owners are matched by comparing the entity's user id with the string
                    // saved under "phone" in prefs, default empty.
                    String loggedInUser = PrefDataHandler.getInstance().getPrefs().getString("phone","");
                    final String itemUserId = entity.getUserId();

                    // no actions on the user's own listings
                    if (itemUserId.equals(loggedInUser))
                        viewHolder.actionsRow.setVisibility(View.GONE);
                    else{
                        // Selected state and text colour are written in both branches because a
                        // recycled button would otherwise keep the previous row's highlight. A
                        // prop id found in AppState.searchHistory marks shortlist; one found in
                        // AppState.selectedFilters marks message.
                        viewHolder.actionsRow.setVisibility(View.VISIBLE);
                        // check to highlight shortlist button
                        if(AppState.searchHistory != null && AppState.searchHistory.contains(entity.getPropId())) {
                            viewHolder.shortlistButton.setSelected(true);
                            viewHolder.shortlistButton.setTextColor(context.getResources().getColor(R.color.card_active_action));
                        } else {
                            viewHolder.shortlistButton.setSelected(false);
                            viewHolder.shortlistButton.setTextColor(context.getResources().getColor(R.color.property_image_text_gray));
                        }

                        // check to highlight message button
                        if (AppState.selectedFilters != null && AppState.selectedFilters.contains(entity.getPropId())) {
                            viewHolder.messageButton.setSelected(true);
                            viewHolder.messageButton.setTextColor(context.getResources().getColor(R.color.card_active_action));
                        } else {
                            viewHolder.messageButton.setSelected(false);
                            viewHolder.messageButton.setTextColor(context.getResources().getColor(R.color.property_image_text_gray));
                        }
                    }


                } // if not null

                break;

            // inflating reco card in search
            case 1:
                // Broker card: only a text line and an action button, both filled from the
                // entity's custom texts.
                if (convertView == null) {
                    viewHolder = new PropertyCardViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.custom_broker_card, parent, false);
                    viewHolder.descriptionLabel = ((TextView) convertView.findViewById(R.id.fragment_brk_recogise_textview));
                    viewHolder.customBrokerButton = ((Button) convertView.findViewById(R.id.custom_broker_view));
                    viewHolder.customBrokerButton.setOnClickListener(this);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (PropertyCardViewHolder) convertView.getTag();
                }

                OtherPropEntity otherEntity = getEntityAt(position);
                if(otherEntity != null) {

                    // set position for the click handler
                    viewHolder.descriptionLabel.setTag(position);
                    viewHolder.customBrokerButton.setTag(position);

                    viewHolder.descriptionLabel.setText(otherEntity.getCustTypeText());
                    viewHolder.customBrokerButton.setText(otherEntity.getCustActionBtnText());
                    viewHolder.customBrokerButton.setTag(position);

                }

                break;
        } // switch case

        return convertView;

    } // method

    /**
     * Direct list access; an index outside the list throws from ArrayList.
     */
    public OtherPropEntity getEntityAt(int index) {
        return entities.get(index);
    } // method

    @Override
    public void onClick(View v) {

        // The tag is the position written by getView; the entity is looked up again so the click
        // acts on the current list contents.
        int index = (Integer)v.getTag();
        OtherPropEntity entity = getEntityAt(index);

        switch (v.getId()) {
            case R.id.msgButton:

                // A fresh chat entry is built for the poster, stamped now with zero unread, and
                // passed as the "entity" parcelable. Property age in days, prop id, type and the
                // entity's JSON ride along for the message screen.
                ChatEntity chatEntity = new ChatEntity();
                chatEntity.setUserId(entity.getUserId());
                chatEntity.setUserName(entity.getUserName());
                chatEntity.setChatTimestamp(TimeUtils.now());
                chatEntity.setUnRead(0);

                Intent messageIntent = new Intent(context, OkuMessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("entity", chatEntity);
                bundle.putString("propertyAge", TimeUtils.daysSince(entity.getTimestamp()));
                bundle.putString("source", source);
                bundle.putString("prop_id", entity.getPropId());
                JSONObject jsonObject = AppUtils.entityToJson(entity);
                bundle.putString("prop_desc", jsonObject.toString());
                bundle.putString("prop_type", entity.getmType());

                // "initial" is set only when AppState.citySuggestions exists and lacks this
                // user id. When that list is null the flag is left out.
                if(AppState.citySuggestions != null && !AppState.citySuggestions.contains(entity.getUserId())) {
                    bundle.putBoolean("initial", true);
                    OkuMessageActivity.setChatView(v);
                }

                // The transition call after launching casts context to Activity, so this adapter
                // must be built with an Activity.
                messageIntent.putExtras(bundle);
                context.startActivity(messageIntent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.shortlistButton:

                ShortListEntity shortListEntity ;
                String action;

                Button shorListBtn = (Button) v;

                // The button flips at once, before any subscriber runs. getView recomputes it from
                // AppState.searchHistory on the next bind.
                if (AppState.searchHistory != null && AppState.searchHistory.contains(entity.getPropId())) {
                    shorListBtn.setSelected(false);
                    shorListBtn.setTextColor(context.getResources().getColor(R.color.property_image_text_gray));
                    // Unpinning reuses the stored shortlist row found by prop id. Pinning builds a
                    // new one copied from the card, stamped now and marked unsynced with 0.
                    shortListEntity = ShortListDao.getByPropId(context, entity.getPropId());
                    action = "unpinned";
                } else {
                    shorListBtn.setSelected(true);
                    shorListBtn.setTextColor(context.getResources().getColor(R.color.card_active_action));
                    shortListEntity = new ShortListEntity();
                    shortListEntity.setProject(entity.getProject());
                    shortListEntity.setLandmark(entity.getLandmark());
                    shortListEntity.setShortDescription(entity.getShortDescription());
                    shortListEntity.setPrice(entity.getPrice());
                    shortListEntity.setPropId(entity.getPropId());
                    shortListEntity.setPropType(entity.getmType());
                    shortListEntity.setUserId(entity.getUserId());
                    shortListEntity.setUserName(entity.getUserName());
                    shortListEntity.setLevel(entity.getLevel());
                    shortListEntity.setRecognisedBy(entity.getRecognisedBy());
                    shortListEntity.setDegree(entity.getDegree());
                    shortListEntity.setTimestamp(TimeUtils.now());
                    shortListEntity.setIsSync(0);
                    action = "pinned";
                }

                // The adapter only posts the event with "pinned" or "unpinned"; it writes neither
                // ShortListDao nor AppState.searchHistory here.
                BroexApp.eventBus.post(new ShortlistEvent(shortListEntity, action));
                break;

            case R.id.img_count_btn:

                // Opens the image grid when the listing has at least one image, or when it is the
                // user's own listing even with none. A zero-image listing from someone else does
                // nothing on click.
                if(entity.getNoOfImage() != 0 || entity.getUserId().equals(PrefDataHandler.getInstance().getPrefs().getString("phone", "")))  {
                    Intent propertyPageIntent = new Intent(context,
                            NewPropImageGridActivity.class);
                    propertyPageIntent.putExtra("propId", entity.getPropId());
                    context.startActivity(propertyPageIntent);
                    if (context instanceof HomeActivity){
                        ((HomeActivity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                    // The slide transition is applied only when hosted by HomeActivity or
                    // PropertyPageActivity; any other host opens the grid with the default
                    // animation.
                    if(context instanceof PropertyPageActivity)  {
                        ((PropertyPageActivity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }

                }
                break;

            case R.id.property_card:

                Bundle mBundle = new Bundle();
                // The numeric property id is always 0; the page is identified by the prop_id
                // string.
                mBundle.putLong("propertyId", 0);
                mBundle.putString("prop_id", entity.getPropId());
                mBundle.putString("mtype", entity.getmType());
                mBundle.putString("source", source);
                mBundle.putString("PROPERTY_TITLE", entity.getProject());
                mBundle.putString("PROPERTY_PROJECT_TITLE", entity.getProject());
                // Concatenating with "" turns a null landmark into the text "null".
                mBundle.putString("PROPERTY_CITY_LANDMARK", entity.getLandmark() + "");

                Intent intent = new Intent(context,
                        PropertyPageActivity.class);

                // Started for result with request code 101, so the hosting activity receives the
                // page's result.
                intent.putExtras(mBundle);

                ((Activity) context).startActivityForResult(intent, 101);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                break;

            case R.id.user_card:
                // User Card
                Bundle bundle1 = new Bundle();
                bundle1.putString("user_id", entity.getUserId());
                bundle1.putString("USER_NAME", entity.getUserName());
                bundle1.putInt("RECOGNIZED_BY", entity.getRecognisedBy());
                // The entity's title is sent as the user's city, and its rating string as the
                // rating.
                bundle1.putString("USER_CITY",  entity.getTitle());
                bundle1.putString("USER_RATING", entity.getRateValue());
                Intent mIntent = new Intent(context,
                        OkuBrokerPage.class);
                bundle1.putString("source", source);
                // Started for result with request code 1.
                mIntent.putExtras(bundle1);
                ((Activity) context).startActivityForResult(mIntent, 1);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.custom_broker_view:

                Bundle brokerBundle = new Bundle();
                // The flag tells the broker list it was opened from a search card; api and params
                // come from the entity.
                brokerBundle.putBoolean("isFromSearchCustomBrokerCard", true);
                brokerBundle.putString("api", entity.getApi());
                brokerBundle.putString("params", entity.getParams());

                Intent brokerListIntent = new Intent(context,
                        CustomBrokerListActivity.class);
                brokerListIntent.putExtras(brokerBundle);
                context.startActivity(brokerListIntent);
                break;

            case R.id.callButton:

                Bundle mBundle2 = new Bundle();
                mBundle2.putString("propertyAge", TimeUtils.daysSince(entity.getTimestamp()));
                mBundle2.putString("mType", entity.getmType());
                mBundle2.putString("sourceScreen", source);
                mBundle2.putString("api_name", "/v1/logCall");
                JSONObject PropJsonObject2 = AppUtils.entityToJson(entity);

                // The call is logged through MessageFactory first, with "/v1/logCall" as the api
                // name. ACTION_DIAL then opens the dialer pre-filled with "+" and the user id,
                // without placing the call.
                MessageFactory.sendCall(context, entity.getUserId(), "Out Call", mBundle2, entity.getPropId(), PropJsonObject2.toString(), entity.getmType());
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:+" + entity.getUserId()));
                context.startActivity(i);
                break;
        } // switch handling
    } // on click

    /**
     * The recommendation icon is looked up in the row on each bind. The rating bar and the icon
     * are hidden first, so a recycled row never keeps a previous rating.
     */
    private void bindRatings(final PropertyCardViewHolder viewHolder, final OtherPropEntity item,  View convertView) {

        final ImageView reco_img = (ImageView)convertView.findViewById(R.id.row_search_item_icon);
        viewHolder.ratingBar.setVisibility(View.GONE);
        reco_img.setVisibility(View.GONE);
        try {
            // "-1" means no rating; a value such as "4.5" shows 4.5 stars together with the icon.
            if(!"-1".equals(item.getRateValue())) {
                viewHolder.ratingBar.setRating(Float.parseFloat(item.getRateValue()));
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                reco_img.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ratingBar.setVisibility(View.GONE);
                reco_img.setVisibility(View.GONE);
            }
        } catch (NumberFormatException nfe) {
            // A value that does not parse, null included, is only logged. The rating and icon then
            // stay hidden.
            nfe.printStackTrace();
        } catch (Exception e) {
            // Any other exception is likewise only printed, and binding continues with the
            // recognitions label.
            e.printStackTrace();
        }

        // -1 hides the label and also hides the icon; any other count, for example 3, shows "3
        // Recognitions" and leaves the icon as the rating step set it.
        if(-1 != item.getRecognisedBy()) {
            viewHolder.recognitionsLabel.setVisibility(View.VISIBLE);
            viewHolder.recognitionsLabel.setText(item.getRecognisedBy() + " Recognitions");
        } else {
            viewHolder.recognitionsLabel.setVisibility(View.GONE);
            reco_img.setVisibility(View.GONE);
        }

    } // method
}
