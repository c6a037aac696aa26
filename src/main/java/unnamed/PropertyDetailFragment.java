/*
 * Shows one property's details inside PropertyPageActivity, which supplies the property and
 * whether the viewer owns it. onCreateView binds the header views through bindProperty, starts
 * image handling through PropertyImageHelper and, for owners, sends a counts request that
 * onResponse turns into the subtitle and counter. onActivityCreated then refines the type label.
 * Clicks branch on ownership: owners edit the title, open the list of viewers or edit the
 * property, while other users open the poster's page or pin and unpin it with a ShortlistEvent.
 * PropertyEvents received through the event bus update the title, date or image label, or close
 * the page, and picked images are stored and counted in addImage.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;
import com.squareup.otto.Subscribe;

import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.broex.AddPropertyActivity;
import in.oku.broex.BroexApp;
import in.oku.broex.CustomBrokerListActivity;
import in.oku.broex.NewPropImageGridActivity;
import in.oku.broex.OkuBrokerPage;
import in.oku.broex.PropertyImageSelectionPopUpActivity;
import in.oku.broex.PropertyPageActivity;
import in.oku.entity.ImageEntity;
import in.oku.entity.PropertyEntity;
import in.oku.entity.ShortListEntity;
import in.oku.events.DashboardEvent;
import in.oku.events.PropertyEvent;
import in.oku.events.ShortlistEvent;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDetailFragment extends BaseFragment  implements View.OnClickListener, PropertyViewCallbacks, ApiCallback {

    TextView projectNameView;
    private PropertyEntity property;
    private TextView titleView, dateView;
    private boolean isOwner;
    private Button imagesButton;
    private LoadingDialog loadingDialog;
    private TextView shortlistButton;
    /**
     * Property that the host activity holds as pendingProperty; it is bound when a non-owner has
     * no property and is also the second source for the poster's name.
     */
    private PropertyEntity fallbackProperty;
    /**
     * Created only when property is non-null; the images button and onActivityResult both call
     * into it.
     */
    private PropertyImageHelper imageUploader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_property_details, container, false);

        dateView = (TextView) view.findViewById(R.id.date);
        titleView = (TextView) view.findViewById(R.id.tv_property_name);
        projectNameView = (TextView) view.findViewById(R.id.project_name);
        imagesButton = (Button) view.findViewById(R.id.btn_images);

        shortlistButton = (TextView) view.findViewById(R.id.shortlist);
        shortlistButton.setOnClickListener(this);
        imagesButton.setOnClickListener(this);

        // These casts require the fragment to be hosted by PropertyPageActivity.
        property = ((PropertyPageActivity) getActivity()).getProperty();
        isOwner = ((PropertyPageActivity) getActivity()).isOwner();
        loadingDialog = new LoadingDialog(getContext());

        // Binding errors are printed and not rethrown, so the view is still returned.
        try {
            bindProperty(view, property, isOwner);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.property != null) {
            imageUploader = new PropertyImageHelper(property, getContext(), this);
            imageUploader.refreshImages();
        }

        // The counts request is sent only for owners. A non-owner whose property is null gets a
        // second bind using the activity's pendingProperty.
        if (isOwner) {
            fetchCounts();
        } else if(this.property == null){
            fallbackProperty = ((PropertyPageActivity) getActivity()).pendingProperty;
            try {
                bindProperty(view, fallbackProperty, isOwner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            loadProperty();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the property again and refines the type label that bindProperty set. Inventory becomes
     * "Private Inventory" when the is_private argument equals "true" ignoring case, or when the
     * tags' is_private is "true". If arguments are missing or the tag key is absent, the exception
     * is caught and the label stays "Inventory". A requirement is labelled again in purple.
     */
    public void loadProperty() throws JSONException {

        property = ((PropertyPageActivity) getActivity()).getProperty();
        if (property != null) {

            if ("inventory".equals(property.getMType())) {
                ((TextView) getView().findViewById(R.id.prop_type)).setTextColor(getResources().getColor(R.color.orange1));
                try {
                    if ("true".equalsIgnoreCase(getArguments().getString("is_private")) || this.property.getTags().getString("is_private").equals("true")) {
                        ((TextView) getView().findViewById(R.id.prop_type)).setText("Private Inventory");
                    } else {
                        ((TextView) getView().findViewById(R.id.prop_type)).setText("Inventory");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if ("requirement".equals(property.getMType())) {
                ((TextView) getView().findViewById(R.id.prop_type)).setTextColor(getResources().getColor(R.color.purple));
                ((TextView) getView().findViewById(R.id.prop_type)).setText("Requirement");
            }
        }
    }

    /**
     * Each action type is checked with its own if, so an event only runs the branch whose type
     * matches.
     */
    @Subscribe
    public void propertyEvent(PropertyEvent event) {
        PropertyEntity propertyEntity = event.getPropertyEntity();

        if ("update".equals(event.getActionType())) {
            if (titleView != null && propertyEntity != null) {
                titleView.setText(propertyEntity.getTitle());
            }
        }
        // A "delete" closes the whole host activity, not just this fragment.
        if ("delete".equals(event.getActionType())) {
            ((PropertyPageActivity) getActivity()).finish();
        }

        // The new timestamp comes from the event's entity when it has one, otherwise from the
        // "timestamp" long in the event's data. The date text is rebuilt from that value.
        if ("refresh".equals(event.getActionType()) && dateView != null) {
            if (propertyEntity != null) {
                property.setTimestamp(propertyEntity.getTimestamp());
            } else {
                property.setTimestamp(event.getData().getLong("timestamp"));
            }

            dateView.setText(new SimpleDateFormat("dd MMMM yyyy").format(property.getTimestamp()));
        }

        // For example, 1 gives "1 Image", 3 gives "3 Images" and 0 gives "Add Images", which is
        // also stored as the button's tag.
        if ("updateImageCount".equals(event.getActionType())) {

            int imageCount = event.getPropertyEntity().getNoOfImage();
            if (imageCount != 0) {
                imagesButton.setText(imageCount == 1 ? "1 Image" : imageCount + " Images");
            } else {
                imagesButton.setText("Add Images");
                imagesButton.setTag("Add Images");
            }
            property.getNoOfImage();
        }
    }

    /**
     * Fills the header for either an owner or a visitor. Every branch below the first block reads
     * property without a null check, so callers pass a non-null property.
     */
    private void bindProperty(View view, PropertyEntity property, boolean isOwner) throws JSONException {
        if (property != null && !TextUtils.isEmpty(property.getMType())) {

            // When btFlag is set, the shortlist button is hidden.
            if (property.isBtFlag()) {
                shortlistButton.setVisibility(View.GONE);
            } else {
                shortlistButton.setVisibility(View.VISIBLE);
            }

            // Any mtype other than "inventory" is labelled Requirement here; loadProperty may
            // later change it to Private Inventory.
            if ("inventory".equals(property.getMType())) {
                ((TextView) view.findViewById(R.id.prop_type)).setTextColor(getResources().getColor(R.color.orange1));
                ((TextView) view.findViewById(R.id.prop_type)).setText("Inventory");
            } else{
                ((TextView) view.findViewById(R.id.prop_type)).setTextColor(getResources().getColor(R.color.purple));
                ((TextView) view.findViewById(R.id.prop_type)).setText("Requirement");
            }
        }


        if (!TextUtils.isEmpty(property.getProject())) {

            // Visitors see the project name in bold, while owners keep the layout's typeface.
            if (!isOwner) {
                ((TextView) view.findViewById(R.id.project_name)).setTypeface(null, Typeface.BOLD);
            }

            ((TextView) view.findViewById(R.id.project_name)).setText(property.getProject());

        }

        // With landmark "Mall" and city "X", the text is "Near Mall, X". A null city leaves the
        // text ending in ", ", and when both landmark and city are empty the text is set to null.
        String address = null;

        if (!TextUtils.isEmpty(property.getLandmark())) {
            // Any "Near" already in the landmark is removed before the prefix is added back.
            String landmark = property.getLandmark().replace("Near", "");
            String city = property.getCity() == null ? "" : property.getCity();
            address = "Near " + landmark + ", " + city;
        } else if (!TextUtils.isEmpty(property.getCity())) {
            address = property.getCity();
        }
        ((TextView) view.findViewById(R.id.project_city)).setText(address);


        view.findViewById(R.id.back).setOnClickListener(this);

        if (isOwner) {

            // The title can be edited by tapping it only while the property is active (isActive
            // 1). With no real title, an inactive property hides the title view, and an active one
            // stays tappable so a title can be added.
            if (!TextUtils.isEmpty(property.getTitle()) && !"no title".equals(property.getTitle())) {
                titleView.setText(property.getTitle());
                if (property.getIsActive() == 1) {
                    titleView.setOnClickListener(this);
                }
            } else {
                if (property.getIsActive() == 0) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setOnClickListener(this);
                }
            }

            ((TextView) view.findViewById(R.id.date)).setText(new SimpleDateFormat("dd MMMM yyyy").format(property.getTimestamp()));

            // For owners this button opens the edit screen in onClick, and the selected state only
            // styles it.
            shortlistButton.setSelected(true);
        } else {

            // Date is INVISIBLE, so it keeps its space, while the counter is GONE.
            titleView.setVisibility(View.GONE);
            view.findViewById(R.id.date).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.counter).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.sub_text)).setText("");

            if (property != null) {

                // The "posted by" line uses the property's user name, then fallbackProperty's, and
                // is empty when neither has one. The name is joined with the relative time of the
                // same entity's timestamp.
                if (property.getUserName() != null && !property.getUserName().equals("")) {
                    ((TextView) view.findViewById(R.id.sub_text)).setText(String.format(getString(R.string.lbl_posted_by), property.getUserName() + " " + TimeUtils.timeAgo(property.getTimestamp())));
                } else if (fallbackProperty != null && fallbackProperty.getUserName() != null && !fallbackProperty.getUserName().equals("")) {
                    ((TextView) view.findViewById(R.id.sub_text)).setText(String.format(getString(R.string.lbl_posted_by), fallbackProperty.getUserName() + " " + TimeUtils.timeAgo(fallbackProperty.getTimestamp())));
                } else {
                    ((TextView) view.findViewById(R.id.sub_text)).setText("");
                }

                shortlistButton.setText("Shortlist");
                // Pinned state is read from AppState.searchHistory by prop id, matching the
                // toggle in onClick.
                if (AppState.searchHistory != null && AppState.searchHistory.contains(property.getPropId())) {
                    shortlistButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlisticon, 0, 0, 0);
                    shortlistButton.setSelected(true);
                } else {
                    shortlistButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlist_iconoutline, 0, 0, 0);
                    shortlistButton.setSelected(false);
                }
            }
        }

        // Applied last so that, for an inactive property, it overrides the icon, text and
        // selection set above. The button then cannot be clicked.
        if (property.getIsActive() == 0) {
            shortlistButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            shortlistButton.setBackgroundResource(R.drawable.line_bg_with_gray_bg);
            shortlistButton.setTextColor(getResources().getColor(R.color.unsuccessful_color));
            shortlistButton.setText("Not available");
            shortlistButton.setClickable(false);
        }
    }

    /**
     * The endpoint string is also the request's tag, onResponse matches the response by it, and
     * onDestroy cancels by it.
     */
    private void fetchCounts() {

        JSONObject jsonObject = BroexApp.getAuthParams();
        try {
            jsonObject.put("prop_id", property.getPropId());
            new ApiRequestSender(getContext()).sendRequest("/property/counts/v2", jsonObject, null, "/property/counts/v2", Request.Priority.IMMEDIATE, "default", this);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    /**
     * Opens a dialog with the user's picture and name and an edit field pre-filled with the
     * current title.
     */
    private void showTitleEditDialog() {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.layout_update_property_title);

        ((OkuRoundNetworkImage) dialog.findViewById(R.id.dp)).setLocalImageBitmap(AppUtils.loadProfileBitmap(getActivity()));

        ((TextView) dialog.findViewById(R.id.user_name)).setText(property.getUserName());

        final EditText text = (EditText) dialog.findViewById(R.id.et_title);

        // With no title or "no title", the placeholder is shown as a hint, and submit also rejects
        // text equal to that placeholder.
        if (TextUtils.isEmpty(property.getTitle()) || property.getTitle().equals("no title")) {
            text.setHint("Type property title here....");
        } else {
            text.setText(property.getTitle());
            // Places the cursor after the existing title.
            text.setSelection(text.getText().length());
        }

        dialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String editedTitle = text.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces is rejected.
                if (TextUtils.isEmpty(editedTitle) || editedTitle.equals("Type property title here....")) {
                    Toast.makeText(getActivity(), "Please provide a title", Toast.LENGTH_SHORT).show();
                } else {
                    // Offline, only a toast is shown and the dialog stays open so the text is not
                    // lost.
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        updateTitle(dialog, editedTitle);
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * On a "success" status it updates the local row and the in-memory property. It then posts
     * PropertyEvent "update", which propertyEvent uses to set the title, and a DashboardEvent.
     * Only then is the dialog closed. Any other status leaves the dialog open, the loading dialog
     * is hidden in both cases, and a failure closes the dialog after a toast.
     */
    private void updateTitle(final Dialog dialog, final String title) {
        JSONObject jsonObject = BroexApp.getAuthParams();
        try {
            jsonObject.put("prop_id", property.getPropId());
            jsonObject.put("mtype", property.getMType());
            jsonObject.put("title", title);
            new ApiRequestSender(getContext()).sendRequest("/property/settitle", jsonObject, null, "/property/settitle", Request.Priority.IMMEDIATE, "default", new ApiCallback() {
                @Override
                public <T> void onStart(ApiResponse<T> response) {
                    loadingDialog.show();
                }

                @Override
                public <T> void onResponse(ApiResponse<T> response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponseBody());
                        if ("success".equals(jsonObject.getString("status"))) {
                            PropertyDao.updateTitle(getActivity(), property.getId(), title);
                            property.setTitle(title);
                            BroexApp.eventBus.post(new PropertyEvent(property, "update"));
                            BroexApp.eventBus.post(new DashboardEvent("update"));
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadingDialog.hide();
                }

                @Override
                public <T> void onFailure(ApiResponse<T> response) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Not able to update try later!!!", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    loadingDialog.hide();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Title editing needs the stored row to have a prop id and an isSync other than 3;
            // this class treats 3 as a sync still in progress.
            case R.id.tv_property_name: {
                PropertyEntity propertyEntity = PropertyDao.getProperty(getActivity(), property.getId());
                if (propertyEntity != null && !TextUtils.isEmpty(propertyEntity.getPropId()) && propertyEntity.getIsSync() != 3) {
                    showTitleEditDialog();
                } else {
                    Toast.makeText(getActivity(), "Please wait, Property is not sync yet", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.back: {
                boolean syncProgress = false;
                PropertyEntity propertyDetail = null;
                // Because of the &&, the database is read only for owners, so for visitors
                // syncProgress stays false.
                if (isOwner && (propertyDetail = PropertyDao.getProperty(getActivity(), property.getId())) != null && propertyDetail.getIsSync() == 3) {
                    syncProgress = true;
                }

                if (property != null) {
                    if (syncProgress) {
                        Toast.makeText(getActivity(), "Please wait, Property is not synced yet", Toast.LENGTH_SHORT).show();
                    } else if (isOwner) {

                        // Owners open the viewer list for this prop id, with isShortlistViews
                        // true; a property without a prop id gets the not-synced toast.
                        if (property.getPropId() != null && !property.getPropId().equals("")) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isShortlistViews", true);
                            bundle.putString("prop_id", property.getPropId());

                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), CustomBrokerListActivity.class);
                                intent.putExtras(bundle);
                                getActivity().startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please wait, Property is not synced yet", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Visitors open the page of the poster's user id with a slide animation.
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", property.getUserId());
                        bundle.putString("source", "propertyPage");
                        Intent intent = new Intent(getActivity(), OkuBrokerPage.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }

                break;
            }
            case R.id.shortlist: {
                if (property != null) {

                    boolean syncProgress = false;
                    if (isOwner) {
                        PropertyEntity propertyDetail;
                        if ((propertyDetail = PropertyDao.getProperty(getActivity(), property.getId())) != null && propertyDetail.getIsSync() == 3) {
                            syncProgress = true;
                        }
                    }

                    if (syncProgress) {
                        Toast.makeText(getActivity(), "Please wait, Property is not sync yet", Toast.LENGTH_SHORT).show();
                    } else if (isOwner) {
                        // For owners this button opens the edit screen, but only when the
                        // in-memory property has isSync other than 0 and has a prop id.
                        if (property.getIsSync() != 0 && !TextUtils.isEmpty(property.getPropId())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("mode", "edit");
                            bundle.putString("source", "myInvReq");
                            bundle.putLong("id", property.getId());
                            Intent intent = new Intent(getActivity(), AddPropertyActivity.class);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            Toast.makeText(getActivity(), "Property is not synced yet.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        TextView tv = (TextView) view;
                        ShortListEntity shortListEntity = null;
                        String shortlistActionType;

                        // A prop id found in searchHistory means the property is pinned. Unpinning
                        // reuses the stored ShortListEntity, while pinning builds a new one from
                        // the property with the current time and isSync 0. The button changes at
                        // once, and the event carries the entity and the action.
                        if (AppState.searchHistory != null && AppState.searchHistory.contains(property.getPropId())) {
                            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlist_iconoutline, 0, 0, 0);
                            view.setSelected(false);
                            shortlistActionType = "unpinned";
                            shortListEntity = ShortListDao.getByPropId(getActivity(), property.getPropId());
                        } else {
                            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlisticon, 0, 0, 0);
                            view.setSelected(true);
                            shortlistActionType = "pinned";
                            shortListEntity = new ShortListEntity();
                            shortListEntity.setProject(property.getProject());
                            shortListEntity.setLandmark(property.getLandmark());
                            shortListEntity.setShortDescription(property.getShortDesc());
                            shortListEntity.setPrice(property.getPriceAndRateLabel());
                            shortListEntity.setPropId(property.getPropId());
                            shortListEntity.setPropType(property.getMType());
                            shortListEntity.setUserId(property.getUserId());
                            shortListEntity.setUserName(property.getUserName());
                            shortListEntity.setLevel(property.getLevel());
                            shortListEntity.setRecognisedBy(property.getRecognised_by());
                            shortListEntity.setDegree(property.getDegree());
                            shortListEntity.setTimestamp(TimeUtils.now());
                            shortListEntity.setIsSync(0);
                        }
                        BroexApp.eventBus.post(new ShortlistEvent(shortListEntity, shortlistActionType));
                    }
                }
                break;
            }
            case R.id.btn_images: {

                boolean syncProgress = false;
                if (isOwner) {
                    // When the stored row exists, the in-memory image list is cleared even if the
                    // wait toast is shown next.
                    PropertyEntity propertyEntity = PropertyDao.getProperty(getActivity(), property.getId());
                    if (propertyEntity != null) {
                        syncProgress = propertyEntity.getIsSync() == 3;
                        property.getImagesEntityList().clear();
                    }
                }

                if (syncProgress) {
                    Toast.makeText(getActivity(), "Please wait, Property is not synced yet", Toast.LENGTH_SHORT).show();
                } else {
                    // The helper acts on the current button text, such as "Add Images" or a count
                    // label.
                    imageUploader.onLabelClick(imagesButton.getText());
                }
                break;
            }
        }
    }

    /**
     * Start and failure of the counts request need no handling here.
     */
    @Override
    public <T> void onStart(ApiResponse<T> response) {

    }

    /**
     * Only the counts endpoint is handled. A "success" body carries resp.count and resp.txt, and a
     * non-empty txt replaces the subtitle. The counter is shown only for a count above 0, so 0
     * leaves it as it was. Parse errors and other exceptions are logged, not thrown.
     */
    @Override
    public <T> void onResponse(ApiResponse<T> response) {

        try {
            JSONObject jsonObject = new JSONObject(response.getResponseBody());

            if ("/property/counts/v2".equals(response.getEndpoint())) {
                if ("success".equals(jsonObject.getString("status"))) {
                    JSONObject resp = jsonObject.getJSONObject("resp");
                    int viewsCount = resp.getInt("count");
                    String viewsText = resp.getString("txt");
                    if (!TextUtils.isEmpty(viewsText)) {
                        ((TextView) getView().findViewById(R.id.sub_text)).setText(viewsText);
                    }
                    if (viewsCount > 0) {
                        TextView countView = (TextView) getView().findViewById(R.id.counter);
                        countView.setText(String.valueOf(viewsCount));
                        countView.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    @Override
    public <T> void onFailure(ApiResponse<T> response) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Requests are cancelled by the same tags they were sent with; the first tag is cancelled
        // only for visitors.
        if (!isOwner) {
            VolleyRequestManager.getInstance(getContext()).cancelRequests("/property/getresurl/v1");
        }
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/property/counts/v2");
        loadingDialog.dismiss();
    }

    @Override
    public void setImageButtonText(String text) {
        // Called back from the image helper; it also makes the button visible, since the layout
        // may hide it.
        imagesButton.setVisibility(View.VISIBLE);
        imagesButton.setText(text);
    }

    @Override
    public void showAddImagesTutorial() {
        // The tip shows for 5000 ms and only when the images button is visible.
        if (imagesButton != null && imagesButton.getVisibility() == View.VISIBLE) {
            TooltipBuilder.show(getActivity(), new TooltipBuilder.TutorialOverlayBuilder().anchor(imagesButton, TooltipPosition.RIGHT).duration(5000L).text("Add Property Images").build()).onShow();
        }
    }

    @Override
    public void openImageSelection() {
        ((PropertyImageSelectionPopUpActivity) getActivity()).showImageSourcePopup(R.id.sub_text, 0);
    }

    @Override
    public void onRequestImages() {
        // The chat opens with the request text, which PropertyPageActivity tags as source "requestImage".
        ((PropertyPageActivity) getActivity()).openChat(getString(R.string.requestImageMessage));
    }

    @Override
    public void setPageTitle() {
        getActivity().setTitle(getResources().getString(R.string.page_heading_property));
    }

    @Override
    public void openImageGrid() {
        Intent intent = new Intent(getActivity(), NewPropImageGridActivity.class);
        // Visitors pass the image list itself; owners pass the local row id together with the prop
        // id.
        if (!isOwner) {
            intent.putExtra("propId", property.getPropId());
            intent.putParcelableArrayListExtra("imageList", property.getImagesEntityList());
        } else {
            intent.putExtra("propId", property.getPropId());
            intent.putExtra("propertyId", property.getId());
        }
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Stores the path in the database, gives the entity the returned row id and adds it to the
     * list. It then sets the count to the list size, saves that count and posts updateImageCount,
     * which propertyEvent turns into the button label. For example, 2 images plus one gives "3
     * Images".
     */
    public void addImage(String imagePath) {
        if (property != null) {

            //Insert to DB
            ImageEntity entity = new ImageEntity(imagePath, property.getPropId(), property.getId(), ImageEntity.IMAGE_ADDED_TO_DB);
            long id = ImageDao.insertImage(getActivity(), entity);

            entity.setId(id);
            property.getImagesEntityList().add(entity);
            property.setNoOfImage(property.getImagesEntityList().size());
            PropertyDao.updateImageCount(getActivity(), "id", property.getId(), property.getNoOfImage());
            BroexApp.eventBus.post(new PropertyEvent(property, "updateImageCount"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 101 returns many paths in the "all_path" array. 102 leaves a single path in the host
        // activity's imagePath field, which is first added to the media scan. After either, the
        // label is updated and the grid opens. Cancelled results and other request codes only
        // reach super.
        if (requestCode == 101 || requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 101) {
                    String[] all_path = data.getStringArrayExtra("all_path");
                    for (String string : all_path) {
                        addImage(string);
                    }
                } else {
                    String imagePath = ((PropertyImageSelectionPopUpActivity) getActivity()).imagePath;

                    if (!TextUtils.isEmpty(imagePath)) {
                        ImageUtils.scanMediaFile(getActivity(), imagePath);
                        addImage(imagePath);
                    }
                }
                imageUploader.updateLabel();
                openImageGrid();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
