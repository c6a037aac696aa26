/*
 * Shows one property listing, starting from a local database row or from the launching intent's
 * extras, and then fetches the full record from the server. onCreate builds pendingProperty from
 * the extras so call, chat and list buttons can work before the response arrives. onResponse
 * merges the server JSON into property, decides ownership by comparing user ids, stores owned
 * active listings locally and redraws the page through showFullPropertyFragment. Buttons and menu
 * items use property and fall back to pendingProperty, list screens open as fragments in an
 * overlay that the back key closes first, and the app event bus delivers edits made elsewhere
 * between onCreate and onDestroy.
 */
package in.oku.broex;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import in.oku.UIcomponent.OkuSaucerProgress;
import in.oku.entity.ChatEntity;
import in.oku.entity.PropertyEntity;
import in.oku.events.FeedEvent;
import in.oku.events.PropertyEvent;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.AnimationHelper;
import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.ErrorReporter;
import unnamed.LoadingDialog;
import unnamed.MessageFactory;
import unnamed.PrefDataHandler;
import unnamed.PropertyActions;
import unnamed.PropertyDao;
import unnamed.PropertyDetailFragment;
import unnamed.PropertyListFragment;
import unnamed.PropertyUtils;
import com.android.volley.Request;
import unnamed.VolleyRequestManager;
import unnamed.AppState;
import unnamed.SortListManager;
import com.squareup.otto.Subscribe;
import unnamed.TimeUtils;
import unnamed.TooltipBuilder;
import unnamed.TooltipCallback;
import unnamed.TooltipPosition;
import unnamed.ViewCreatedListener;

public class PropertyPageActivity extends PropertyImageSelectionPopUpActivity implements View.OnClickListener, ViewCreatedListener, ApiCallback {

    /**
     * property is the full listing, taken from the local database or from the server response.
     * pendingProperty is a partial copy built from intent extras. Click handlers, bindActions and
     * openChat use property when it is set and pendingProperty otherwise.
     */
    public PropertyEntity property, pendingProperty;
    private LoadingDialog progressDialog;
    /**
     * Default configuration JSON loaded in setupProgressView. populateDetails reads its "names",
     * "tags" and "options" objects to turn raw keys and values into labels.
     */
    private JSONObject propertyConfig;
    /**
     * Set true in onCreate when a stored row is found, then set again in onResponse by comparing
     * the stored user_id with the listing's owner.
     */
    private boolean isMyProperty;
    private String source, mType, projectTitle, city, landmark, userId, userName, sourceScreen = "propertyPage";
    private LinearLayout overlayContainer;
    private OkuSaucerProgress progressView2;
    private LinearLayout loadingLayout, contentLayout;
    private PropertyActions actionHelper;
    /**
     * Epoch milliseconds for the listing's age. When the PROPERTY_AGE_TIMESTAMP extra is missing,
     * onCreate uses the current time.
     */
    private long propertyTimestamp = 0;
    /**
     * Value returned when the spam tooltip was shown. -1 means no tooltip was shown, and
     * dismissSpamTip checks for it before removing anything.
     */
    private int spamTipId = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_property_page);
        // The order here matters. The toolbar comes first, loadSuggestion sets overlayContainer
        // (showError anchors on it), and setupProgressView loads propertyConfig (populateDetails
        // needs it). contentLayout must also be found before findProperty, which changes its
        // visibility.
        setupToolbar();
        loadSuggestion();
        setupProgressView();
        progressDialog = new LoadingDialog(this);
        progressView2 = (OkuSaucerProgress) findViewById(R.id.progressView);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is fetched or shown, and only actionHelper and the bus
        // registration below run.
        if (bundle != null) {
            long propertyId = bundle.getLong("propertyId", 0);
            String propId = bundle.getString("prop_id");
            mType = bundle.getString("mtype", "");
            source = bundle.getString("source");
            projectTitle = bundle.getString("PROPERTY_PROJECT_TITLE");
            city = bundle.getString("PROPERTY_CITY");
            landmark = bundle.getString("PROPERTY_LANDMARK");
            userId = bundle.getString("USER_ID");
            userName = bundle.getString("USER_NAME");
            // The current time is the fallback age, so a listing opened without this extra counts
            // as created now.
            propertyTimestamp = bundle.getLong("PROPERTY_AGE_TIMESTAMP", new Date().getTime());

            // Only fields carried in the extras are filled. isActive is forced to 1, so
            // bindActions enables call and chat while the server copy is still loading.
            pendingProperty = new PropertyEntity();
            pendingProperty.setLanmark(landmark);
            pendingProperty.setCity(city);
            pendingProperty.setPropId(propId);
            pendingProperty.setMType(mType);
            pendingProperty.setProject(projectTitle);
            pendingProperty.setIsActive(1);
            pendingProperty.setUserId(userId);
            pendingProperty.setUserName(userName);
            pendingProperty.setTimestamp(propertyTimestamp);
            isMyProperty = false;
            property = null;
            // findProperty returns null when neither the numeric id nor prop_id matches a stored
            // row.
            property = findProperty(propertyId, propId);
            // Any prop_id starts a server fetch here, before the branches below choose what to
            // show first. The response later replaces the page through onResponse.
            if (propId != null) {
                requestProperty(propId, mType, source);
            }
            // Three cases follow. With no stored row, the loading fragment is shown and the
            // listing is fetched. A stored row with isSync 3, which the click handlers report as
            // not yet synced, is fetched again using its own prop_id and mType. Any other stored
            // row is drawn at once from the database. Both stored cases open the page as the
            // owner's view.
            if (property == null) {
                loadProperty(propId, mType, source);
            } else if (property.getIsSync() == 3) {
                isMyProperty = true;
                property.setIsActive(1);
                loadProperty(property.getPropId(), property.getMType(), source);
            } else {
                isMyProperty = true;
                property.setIsActive(1);
                property.setBtFlag(true);
                showFullPropertyFragment();
            }
        }

        // The helper receives the ownership value known at this point, after the branches above
        // have settled it.
        actionHelper = new PropertyActions(this, isMyProperty, source);
        // Pairs with unregister in onDestroy. propertyEvent receives posts only between the two.
        BroexApp.eventBus.register(this);

    }

    /**
     * Shows the loading layout and a fresh detail fragment, then fetches the listing. With no
     * network, it opens NoInternetActivity and finishes this activity instead.
     */
    private void loadProperty(String propId, String mType, String source) {
        if (AppUtils.isNetworkAvailable(this)) {
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            showPropertyFragment();
            requestProperty(propId, mType, source);
        } else {
            NoInternetActivity.launch(this);
            finish();
        }
    }

    private void setupProgressView() {
        // Every title, subtitle and tag label in populateDetails is looked up in this JSON, so it
        // must be loaded before the first populateDetails call.
        propertyConfig = (new SortListManager(this).readDefaultRawJson());
    }

    private void loadSuggestion() {
        // Holds the similar and matching list fragments opened by onViewReady. It is also the view
        // the error Snackbar attaches to.
        overlayContainer = (LinearLayout) findViewById(R.id.overlayContainer);
    }

    /**
     * The numeric id takes precedence over prop_id. A prop_id is first mapped to a row id, and 0
     * from either lookup means no row. For example, id 0 with prop_id "P1" mapping to 42 returns
     * row 42. Whenever a row is looked up, contentLayout is made visible.
     */
    private PropertyEntity findProperty(long id, String propId) {
        PropertyEntity property = null;
        if (id != 0) {
            contentLayout.setVisibility(View.VISIBLE);
            return PropertyDao.getProperty(PropertyPageActivity.this, id);
        } else if (!TextUtils.isEmpty(propId)) {
            long resultId = PropertyDao.getIdByPropId(PropertyPageActivity.this, propId);
            if (resultId != 0) {
                contentLayout.setVisibility(View.VISIBLE);
                return PropertyDao.getProperty(PropertyPageActivity.this, resultId);
            }
        }
        return property;
    }

    private void setupToolbar() {
        // The title is hidden and a white back arrow is shown. Tapping it reaches
        // onOptionsItemSelected as android.R.id.home, which calls onBackPressed.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
    }

    /**
     * Detail fragment used during loading. It gets source, the ownership flag and, when present,
     * the intent's is_private extra. Actions are bound only when pendingProperty exists, and
     * bindActions still prefers property when it is set.
     */
    private void showPropertyFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new PropertyDetailFragment();
        Bundle argBundle = new Bundle();
        argBundle.putString("source", source);
        argBundle.putBoolean("isMyProperty", isMyProperty);
        // getExtras is only reached after onCreate found extras, so it is not null on this path.
        if (getIntent().getExtras().getString("is_private") != null) {
            argBundle.putString("is_private", getIntent().getExtras().getString("is_private"));
        }
        fragment.setArguments(argBundle);
        ft.replace(R.id.fragmentHolder, fragment);
        // commitAllowingStateLoss lets this run even after the activity state has been saved, for
        // example when a response arrives while the page is stopped. The transaction is then not
        // kept if the activity is recreated.
        ft.commitAllowingStateLoss();
        if (pendingProperty != null) {
            bindActions(isMyProperty);
        }
    }

    /**
     * Final display once property holds data: it swaps in a new detail fragment, then fills the
     * header, tags and description, and binds the bottom bar. populateDetails reads property
     * directly, so property must not be null here.
     */
    private void showFullPropertyFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new PropertyDetailFragment();
        Bundle argBundle = new Bundle();
        argBundle.putString("source", source);
        argBundle.putBoolean("isMyProperty", isMyProperty);
        // An is_private extra that is null or empty is not passed to the fragment.
        String isPrivate = reset();
        if (!TextUtils.isEmpty(isPrivate))
            argBundle.putString("is_private", isPrivate);

        fragment.setArguments(argBundle);
        ft.replace(R.id.fragmentHolder, fragment);
        ft.commitAllowingStateLoss();
        populateDetails(true);
        bindActions(isMyProperty);
    }

    /**
     * Returns the launching intent's is_private extra, or null when the extra is absent.
     */
    public String reset() {
        String isPrivate = getIntent().getExtras().getString("is_private");
        return isPrivate;
    }

    /**
     * Both branches build the same bottom bar, the first from property and the second from
     * pendingProperty. The owner gets the matching-list button and the contact layout is hidden.
     * Anyone else gets call and chat, which are clickable only while the listing is active.
     */
    private void bindActions(boolean isMyProperty) {
        if (property != null) {
            findViewById(R.id.actionBar).setVisibility(View.VISIBLE);
            findViewById(R.id.actionBar).setOnClickListener(this);
            if (isMyProperty) {
                findViewById(R.id.myOfferButton).setVisibility(View.VISIBLE);
                findViewById(R.id.myOfferButton).setOnClickListener(this);
                // The matching button names the opposite kind of listing. An inventory listing
                // offers matching requirements, and anything else offers matching inventory.
                if ("inventory".equals(property.getMType())) {
                    ((TextView) findViewById(R.id.myOfferButton)).setText("Show Matching Requirement");
                } else {
                    ((TextView) findViewById(R.id.myOfferButton)).setText("Show Matching Inventory");
                }
                findViewById(R.id.contactLayout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.myOfferButton).setVisibility(View.GONE);
                // For an inactive listing, call and chat are deselected and disabled, and no click
                // listener is set in this branch.
                if (property.getIsActive() == 1) {
                    findViewById(R.id.call).setSelected(true);
                    findViewById(R.id.chat).setSelected(true);
                    findViewById(R.id.call).setOnClickListener(this);
                    findViewById(R.id.chat).setOnClickListener(this);
                } else {
                    findViewById(R.id.call).setSelected(false);
                    findViewById(R.id.chat).setSelected(false);
                    findViewById(R.id.call).setEnabled(false);
                    findViewById(R.id.chat).setEnabled(false);
                }
            }
            TextView sendMessage = (TextView) findViewById(R.id.sendMessage);
            sendMessage.setOnClickListener(this);
            // Unlike the matching button, the similar button names the same kind as the listing.
            if ("inventory".equals(property.getMType())) {
                sendMessage.setText("Show Similar Inventory");
            } else {
                sendMessage.setText("Show Similar Requirement");
            }
        } else if (pendingProperty != null && pendingProperty != null) {
            findViewById(R.id.actionBar).setVisibility(View.VISIBLE);
            findViewById(R.id.actionBar).setOnClickListener(this);
            if (isMyProperty) {
                findViewById(R.id.myOfferButton).setVisibility(View.VISIBLE);
                findViewById(R.id.myOfferButton).setOnClickListener(this);
                if ("inventory".equals(pendingProperty.getMType())) {
                    ((TextView) findViewById(R.id.myOfferButton)).setText("Show Matching Requirement");
                } else {
                    ((TextView) findViewById(R.id.myOfferButton)).setText("Show Matching Inventory");
                }
                findViewById(R.id.contactLayout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.myOfferButton).setVisibility(View.GONE);
                if (pendingProperty.getIsActive() == 1) {
                    findViewById(R.id.call).setSelected(true);
                    findViewById(R.id.chat).setSelected(true);
                    findViewById(R.id.call).setOnClickListener(this);
                    findViewById(R.id.chat).setOnClickListener(this);
                } else {
                    findViewById(R.id.call).setSelected(false);
                    findViewById(R.id.chat).setSelected(false);
                    findViewById(R.id.call).setEnabled(false);
                    findViewById(R.id.chat).setEnabled(false);
                }
            }
            TextView sendMessage = (TextView) findViewById(R.id.sendMessage);
            sendMessage.setOnClickListener(this);
            if ("inventory".equals(pendingProperty.getMType())) {
                sendMessage.setText("Show Similar Inventory");
            } else {
                sendMessage.setText("Show Similar Requirement");
            }
        }
    }

    /**
     * Runs for events posted on the app bus. Only an "edit" event carrying a listing replaces
     * property. populateDetails(false) then redraws the header and tags and also asks the detail
     * fragment to reload. Other action types and null listings are ignored.
     */
    @Subscribe
    public void propertyEvent(PropertyEvent event) {
        PropertyEntity property = event.getPropertyEntity();
        if (property != null) {
            if ("edit".equals(event.getActionType())) {
                this.property = property;
                populateDetails(false);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Logs the call through MessageFactory with the listing's types, age in days, this
            // screen's name and the "/v1/logCall" endpoint. It then opens the dialer with "+"
            // followed by the owner's user id as the number. ACTION_DIAL only fills in the dialer,
            // and the user still places the call.
            case R.id.call:
                if (property != null) {
                    Bundle argBundle = new Bundle();
                    argBundle.putString("mType", property.getMType());
                    argBundle.putString("pType", property.getPType());
                    argBundle.putString("dType", property.getDType());
                    argBundle.putString("propertyAge", TimeUtils.daysSince(property.getTimestamp()));
                    argBundle.putString("sourceScreen", sourceScreen);
                    argBundle.putString("api_name", "/v1/logCall");
                    JSONObject propertyObject = AppUtils.entityToJson(property);
                    MessageFactory.sendCall(PropertyPageActivity.this, property.getUserId(), "Out Call", argBundle, property.getPropId(), propertyObject.toString(), property.getMType());
                    Intent dialPhone = new Intent(Intent.ACTION_DIAL);
                    dialPhone.setData(Uri.parse("tel:+" + property.getUserId()));
                    startActivity(dialPhone);
                } else if (pendingProperty != null && pendingProperty.getUserId() != null) {
                    Bundle argBundle = new Bundle();
                    argBundle.putString("mType", pendingProperty.getMType());
                    argBundle.putString("pType", pendingProperty.getPType());
                    argBundle.putString("dType", pendingProperty.getDType());
                    argBundle.putString("propertyAge", TimeUtils.daysSince(pendingProperty.getTimestamp()));
                    argBundle.putString("sourceScreen", sourceScreen);
                    argBundle.putString("api_name", "/v1/logCall");
                    JSONObject propertyObject = AppUtils.entityToJson(pendingProperty);
                    MessageFactory.sendCall(PropertyPageActivity.this, pendingProperty.getUserId(), "Out Call", argBundle, pendingProperty.getPropId(), propertyObject.toString(), pendingProperty.getMType());
                    Intent dialPhone = new Intent(Intent.ACTION_DIAL);
                    dialPhone.setData(Uri.parse("tel:+" + pendingProperty.getUserId()));
                    startActivity(dialPhone);
                }
                break;
            case R.id.chat:
                // An empty initial message makes openChat tag the chat source as "propertyPage".
                openChat("");
                break;
            case R.id.sendMessage:
                if (property != null) {
                    PropertyEntity p;
                    // Only the owner's view re-reads the stored row. isSync 3 on that row is
                    // reported as not yet synced, and the list is not opened.
                    boolean isPendingSync = isMyProperty && (p = PropertyDao.getProperty(this, property.getId())) != null && p.getIsSync() == 3;
                    if (isPendingSync) {
                        Toast.makeText(PropertyPageActivity.this, "Please wait, Property is not synced yet", Toast.LENGTH_SHORT).show();
                    } else if (property.getPropId() != null && !property.getPropId().equals("")) {
                        // Similar lists use sc "s" and action "similar". The matching button below
                        // sends sc "c" and action "matching" with otherwise the same keys.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isThroughProperty", true);
                        bundle.putString("mtype", property.getMType());
                        bundle.putString("prop_id", property.getPropId());
                        bundle.putString("sc", "s");
                        bundle.putString("action", "similar");
                        bundle.putBoolean("isMyProperty", isMyProperty);
                        onViewReady(view, bundle, new PropertyListFragment());
                    } else {
                        Toast.makeText(PropertyPageActivity.this, "Please wait, Property is not synced yet", Toast.LENGTH_SHORT).show();
                    }
                } else if (pendingProperty != null && pendingProperty.getPropId() != null && !pendingProperty.getPropId().equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isThroughProperty", true);
                    bundle.putString("mtype", pendingProperty.getMType());
                    bundle.putString("prop_id", pendingProperty.getPropId());
                    bundle.putString("sc", "s");
                    bundle.putString("action", "similar");
                    bundle.putBoolean("isMyProperty", isMyProperty);
                    onViewReady(view, bundle, new PropertyListFragment());
                } else {
                    Toast.makeText(PropertyPageActivity.this, "Please wait, Property is not synced yet", Toast.LENGTH_SHORT).show();
                }
                // Any tap on this button clears the spam hint, whichever branch ran above.
                dismissSpamTip();
                break;
            case R.id.myOfferButton:
                // bindActions only makes this button visible on the owner's view. It reads
                // property directly and checks the stored row's sync state before checking
                // prop_id.
                PropertyEntity p = PropertyDao.getProperty(this, property.getId());
                boolean isPendingSyncs = p != null && p.getIsSync() == 3;
                if (isPendingSyncs) {
                    Toast.makeText(PropertyPageActivity.this, "Please wait, Property is not synced yet.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both checks show the same toast. gotoNext carries the empty prop_id result to
                // the launch step below.
                boolean gotoNext = true;
                if (property.getPropId() == null || property.getPropId().equals("")) {
                    Toast.makeText(PropertyPageActivity.this, "Please wait, Property is not synced yet.", Toast.LENGTH_SHORT).show();
                    gotoNext = false;
                }

                if (gotoNext) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isThroughProperty", true);
                    bundle.putString("mtype", property.getMType());
                    bundle.putString("prop_id", property.getPropId());
                    bundle.putString("sc", "c");
                    bundle.putString("action", "matching");
                    bundle.putBoolean("isMyProperty", isMyProperty);
                    onViewReady(view, bundle, new PropertyListFragment());
                }
        }
    }

    /**
     * Removes the tooltip only when one was shown. The stored value is passed back to
     * TooltipBuilder as it was received.
     */
    private void dismissSpamTip() {
        if (spamTipId != -1) {
            TooltipBuilder.remove(PropertyPageActivity.this, spamTipId);
        }
    }

    /**
     * Shows the loading layout, restarts the progress animation from 0, and sends the fetch with
     * the shared auth params plus prop_id, mtype and source. org.json's put removes a key when the
     * value is null, so a null prop_id or source is simply left out of the body. Any exception
     * here is reported and shown with a Retry action.
     */
    private void requestProperty(final String propId, final String mType, final String source) {
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        progressView2.setProgress(0);
        progressView2.startAnimating();
        JSONObject params = BroexApp.getAuthParams();
        try {
            params.put("prop_id", propId);
            params.put("mtype", mType);
            params.put("source", source);
            ApiRequestSender requestSender = new ApiRequestSender(this);
            // The tag equals the path. onResponse and onFailure filter on it, and onDestroy
            // cancels by it, so all four must stay the same.
            requestSender.sendRequest("/property/getone/v2", params, null, "/property/getone/v2", Request.Priority.IMMEDIATE, "default", this);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            showError(getString(R.string.generic_api_error), true);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item falls through to the superclass, whose return value is passed back in
        // every case.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.share_whatsapp:
                // These handlers receive property as it is. onPrepareOptionsMenu only makes their
                // items visible once property is loaded and active.
                actionHelper.shareOnWhatsApp(property, propertyConfig, progressDialog);

                break;
            case R.id.refresh:
                actionHelper.refreshListing(property, progressDialog);
                break;
            case R.id.edit:
                actionHelper.editOrDeleteListing(property, progressDialog);
                break;
            case R.id.spam:
                actionHelper.reportSpam(this, property.getPropId(), progressDialog);
                break;
            case R.id.copy:
                actionHelper.copyToClipboard(property, propertyConfig, progressDialog);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Accessors for the current listing and the ownership flag. property stays null until a stored
     * row is found or a response is parsed.
     */
    public PropertyEntity getProperty() {
        return property;
    }

    public boolean isOwner() {
        return isMyProperty;
    }


    @Override
    public void onViewReady(View view, Bundle bundle, BaseFragment fragment) {
        // Raises the overlay above the other children before the fragment goes in. The fragment
        // replaces any earlier one under the tag "firstfrag", and the enter animation runs only
        // when the overlay was hidden, so a second list replaces the first in place.
        overlayContainer.bringToFront();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (bundle != null)
            fragment.setArguments(bundle);
        ft.replace(R.id.overlayContainer, fragment, "firstfrag");
        ft.commit();

        if (overlayContainer.getVisibility() == View.GONE) {
            AnimationHelper.showViewAnimated(view, this, overlayContainer);
        }
    }

    @Override
    public void retry() {

    }

    @Override
    public void onBackPressed() {
        // Back closes an open overlay first. Only when the overlay is hidden does the activity go
        // back, sliding out with the stay_in and out_rightleft animations.
        if (overlayContainer.getVisibility() == View.VISIBLE) {
            AnimationHelper.hideViewAnimated(PropertyPageActivity.this, true, overlayContainer);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.stay_in, R.anim.out_rightleft);
        }
    }

    /**
     * Takes a View argument, as an XML onClick handler does, and behaves like the back key.
     */
    public void back(View v) {
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_property_page, menu);
        // Posting defers the lookup until after this method returns and the menu has been
        // inflated. The spam anchor can still be null, for example when that item is not shown as
        // a toolbar action, and the hint is then skipped.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final View spamAnchor = findViewById(R.id.spam);
                if (!isMyProperty && spamAnchor != null) {
                    // the report spam hint is shown only while the stored counter is below 5
                    int retry = PrefDataHandler.getInstance().getPrefs().getInt("ri", 10);

                    // Trace: a stored value of 2 shows the hint and stores 3, and 3 stores 4. At 4
                    // the hint is shown once more and the key is removed, so the next read returns
                    // the default 10 and the hint no longer appears. With no key at all, nothing
                    // is shown.
                    if (retry < 5) {
                        if (retry == 4) {
                            PrefDataHandler.getInstance().getEditor().remove("ri");
                            PrefDataHandler.getInstance().getEditor().commit();
                        } else {
                            PrefDataHandler.getInstance().getEditor().putInt("ri", retry + 1);
                            PrefDataHandler.getInstance().getEditor().commit();
                        }
                        // The extra 100 ms delay gives the anchor time to be placed before the
                        // tooltip is positioned against it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                TooltipCallback tooltipCallback =
                                        TooltipBuilder.show(PropertyPageActivity.this,
                                                new TooltipBuilder.TutorialOverlayBuilder()
                                                        .anchor(spamAnchor, TooltipPosition.BOTTOM)
                                                        .duration(5000l)
                                                        .text("Report Spam Listing")
                                                        .build());
                                // This value is what dismissSpamTip later passes to
                                // TooltipBuilder.remove.
                                spamTipId = tooltipCallback.getArrowPosition();
                                tooltipCallback.onShow();

                            }
                        }, 100);

                    }
                }
            }
        });
        // Returning true lets the menu be displayed.
        return true;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs again whenever onResponse calls invalidateOptionsMenu. Items are only ever
        // made visible here, never hidden. Copy and WhatsApp share appear for any loaded active
        // listing, refresh and edit for the owner, and spam for others.
        if (property != null && property.getIsActive() == 1) {
            menu.findItem(R.id.copy).setVisible(true);
            // The WhatsApp share item appears only when that package is installed.
            if (AppUtils.isPackageInstalled("com.whatsapp", this))
                menu.findItem(R.id.share_whatsapp).setVisible(true);
            if (isMyProperty) {

                menu.findItem(R.id.refresh).setVisible(true);
                menu.findItem(R.id.edit).setVisible(true);
            } else
                menu.findItem(R.id.spam).setVisible(true);
        }
        return true;
    }

    private void populateDetails(boolean isNewProperty) {
        // property must be loaded, because its fields are read here without a null check.
        String mtype = property.getMType();
        String dtype = property.getDType();
        String ptype = property.getPType();
        String category = property.getCategory();
        String titleLocation = "";
        // On edits, the detail fragment is asked to reload. It is looked up in fragmentHolder.
        if (!isNewProperty) {
            try {
                Fragment detail = getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
                if (detail instanceof PropertyDetailFragment)
                    ((PropertyDetailFragment) detail).loadProperty();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Trace of the title: a requirement with dtype "sale" is first renamed "buy" and shows
            // "Required for Purchase". A requirement with "lease" shows "Required on Rent". Any
            // listing with "sale" or "lease" that is not a requirement shows "Available for " plus
            // the configured name. An unmatched dtype leaves the title empty.
            if ("requirement".equals(mtype) && "sale".equals(dtype)) {
                dtype = "buy";
            }
            if ("requirement".equals(mtype) && "lease".equals(dtype)) {
                titleLocation = "Required on Rent";
            } else {
                if ("sale".equals(dtype)) {
                    titleLocation = "Available for " + propertyConfig.getJSONObject("names").getString(dtype);
                } else if ("lease".equals(dtype)) {
                    titleLocation = "Available for " + propertyConfig.getJSONObject("names").getString(dtype);
                } else {
                    if ("buy".equals(dtype)) {
                        titleLocation = "Required for Purchase";
                    } else if ("originalbooking".equals(dtype)) {
                        titleLocation = "Original Booking";
                    }
                }
            }

            ((TextView) findViewById(R.id.topTitle)).setText(titleLocation);
            ((TextView) findViewById(R.id.topSubtitle)).setText(propertyConfig.getJSONObject("names").getString(ptype) + " - " + propertyConfig.getJSONObject("names").getString(category));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayout tagsContainer = (LinearLayout) findViewById(R.id.tagsContainer);
        // Clearing the container first keeps rows from piling up when an edit event calls this
        // method again.
        tagsContainer.removeAllViews();
        JSONObject tags = null;
        try {
            tags = property.getTags();
            // The configuration's "tags" array sets which tags appear and in what order. Tags that
            // exist only on the listing are never shown.
            JSONArray tagsArray = propertyConfig.getJSONArray("tags");
            // Counts displayed rows only. Skipped tags do not shift the stripes: the first shown
            // row gets fb_color, the second white, and so on.
            int tagIndex = 1;
            for (int i = 0; i < tagsArray.length(); i++) {
                String tag = tagsArray.getString(i), value = null;
                // A tag missing from the listing throws here and leaves value null, so the row is
                // skipped.
                try {
                    value = tags.getString(tag);
                } catch (JSONException e) {

                }
                // Internal tags (priceTemp, rateTemp, not_approved) and the values "off" and the
                // literal string "null" are not shown.
                if (value != null && !"priceTemp".equals(tag) && !"rateTemp".equals(tag) && !"not_approved".equals(tag) && !"off".equals(value) && !"null".equals(value)) {
                    String oTag = null;
                    try {
                        // Option labels are looked up as options[tag][value]. When there is no
                        // entry, the raw value is shown as it is.
                        oTag = (propertyConfig.getJSONObject("options").getJSONObject(tag).getString(value));
                    } catch (JSONException e) {
                        oTag = value;
                    }
                    // Switch-style tags stored as "on" always show "Yes", even if an option label
                    // was found.
                    if ("on".equals(value)) {
                        oTag = "Yes";
                    }

                    String tagName = null;
                    try {
                        tagName = propertyConfig.getJSONObject("names").getString(tag);

                    } catch (JSONException e) {
                        tagName = tag;
                    }
                    // A Rate row borrows the unit from plotsize, or from floorsize when plotsize
                    // is absent. For example, plotsize "200 sqyd" splits into ["200", "sqyd"], so
                    // a rate of "5000" is shown as "5000 / sqyd". A size with no second word adds
                    // no unit.
                    if (tagName.equals("Rate")) {
                        try {
                            String[] priceArray = tags.getString("plotsize").split(" ");
                            if (priceArray.length > 1) {
                                oTag = oTag + " / " + priceArray[1];
                            }
                        } catch (JSONException e) {
                            try {
                                String[] priceArray = tags.getString("floorsize").split(" ");
                                if (priceArray.length > 1) {
                                    oTag = oTag + " / " + priceArray[1];
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // The icon is the drawable named "ic_round_" plus the tag key, resolved
                    // through PropertyUtils.
                    LinearLayout rowLayout = createTagRow(PropertyUtils.loadDrawable(this, "ic_round_" + tag), tagName, oTag);
                    if (tagIndex % 2 != 0) {
                        rowLayout.setBackgroundColor(getResources().getColor(R.color.fb_color));
                    } else {
                        rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    tagsContainer.addView(rowLayout);
                    tagIndex++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView textDescription = (TextView) findViewById(R.id.textDescription);
        String description = property.getDescription();
        if (description != null && !description.equals("")) {
            // Each non-empty line becomes a bullet after a "Description:" heading. For example,
            // "2BHK\n\nCorner" renders as the heading followed by two bullets, 2BHK and Corner.
            // Java's split drops trailing empty strings, so a description made only of newlines
            // yields no items and the view shows empty text.
            String[] items = description.split("\n");
            String desc = "";
            textDescription.setVisibility(View.VISIBLE);
            if (items.length > 0) {
                desc += "Description:";
            }
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && !items[i].equals("")) {
                    desc += "<br/><font color='#027fd3'>&#8226; </font> " + items[i];
                }
            }
            // The built string is HTML, so fromHtml turns the br tags into line breaks and the
            // font tag into the coloured bullet.
            textDescription.setText(Html.fromHtml(desc));
        } else {
            textDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one 40 dp tall tag row with a 30 dp icon, the tag name and ": value". Weights 1.5 and
     * 1 split the width left after the icon 60/40 between name and value. setPadding values are
     * raw pixels, not dp.
     */
    private LinearLayout createTagRow(Drawable resId, String tagName, String tags) {
        //first have a horizontal LinearLayout as parent
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PropertyUtils.dpToPx(this, 40));
        parent.setLayoutParams(layoutParams);
        parent.setPadding(10, 2, 10, 2);
        parent.setGravity(Gravity.CENTER_VERTICAL);
        //now create inner views
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(PropertyUtils.dpToPx(this, 30), PropertyUtils.dpToPx(this, 30));
        imageView.setLayoutParams(imageParams);
        imageView.setBackground(resId);
        TextView textTag = new TextView(this);
        LinearLayout.LayoutParams textTagParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
        textTag.setLayoutParams(textTagParams);
        textTag.setPadding(10, 0, 0, 0);
        textTag.setText(tagName);

        TextView textValue = new TextView(this);
        LinearLayout.LayoutParams textValueParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        textValue.setLayoutParams(textValueParams);
        textValue.setGravity(Gravity.LEFT);
        textValue.setText(": " + tags);

        //now add the views to the parent view
        parent.addView(imageView);
        parent.addView(textTag);
        parent.addView(textValue);

        return parent;
    }

    /**
     * Opens the chat screen with the listing's owner. Each branch fills the same chat entity and
     * extras from its own source. The initial message is stored under the key in
     * R.string.msg_initial, and FLAG_ACTIVITY_CLEAR_TOP brings back an existing chat activity in
     * the task instead of stacking a new one. With neither a listing nor a pending user id,
     * nothing happens.
     */
    public void openChat(String initialMessage) {
        if (property != null) {
            final ChatEntity chat = new ChatEntity();
            chat.setUserId(property.getUserId());
            chat.setUserName(property.getUserName());
            chat.setChatTimestamp(TimeUtils.now());
            chat.setUnRead(0);
            final Intent newintent = new Intent(PropertyPageActivity.this, OkuMessageActivity.class);
            newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle intentBundle = new Bundle();
            intentBundle.putString(getResources().getString(R.string.msg_initial), initialMessage);
            intentBundle.putParcelable("entity", chat);
            intentBundle.putString("propertyAge", TimeUtils.daysSince(property.getTimestamp()));
            intentBundle.putString("prop_id", property.getPropId());
            intentBundle.putString("prop_desc", AppUtils.entityToJson(property).toString());
            intentBundle.putString("prop_type", property.getMType());
            // A message equal to the request-image text marks the chat source as "requestImage".
            // Any other message, including the empty one sent from the chat button, uses
            // "propertyPage".
            if (getResources().getString(R.string.requestImageMessage).equals(initialMessage)) {
                intentBundle.putString("source", "requestImage");
            } else {
                intentBundle.putString("source", "propertyPage");
            }
            // "initial" is set only when AppState.citySuggestions exists and does not contain the
            // owner's id. A null list never sets the flag.
            if (AppState.citySuggestions != null && !AppState.citySuggestions.contains(property.getUserId())) {
                intentBundle.putBoolean("initial", true);
            }
            newintent.putExtras(intentBundle);
            startActivity(newintent);
            overridePendingTransition(R.anim.in_right, R.anim.stay);
        } else if (pendingProperty != null && pendingProperty.getUserId() != null) {
            final ChatEntity chat = new ChatEntity();
            chat.setUserId(pendingProperty.getUserId());
            chat.setUserName(pendingProperty.getUserName());
            chat.setChatTimestamp(TimeUtils.now());
            chat.setUnRead(0);
            final Intent newintent = new Intent(PropertyPageActivity.this, OkuMessageActivity.class);
            newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle intentBundle = new Bundle();
            intentBundle.putString(getResources().getString(R.string.msg_initial), initialMessage);
            intentBundle.putParcelable("entity", chat);
            intentBundle.putString("propertyAge", TimeUtils.daysSince(pendingProperty.getTimestamp()));
            intentBundle.putString("prop_id", pendingProperty.getPropId());
            intentBundle.putString("prop_desc", AppUtils.entityToJson(pendingProperty).toString());
            intentBundle.putString("prop_type", pendingProperty.getMType());
            if (getResources().getString(R.string.requestImageMessage).equals(initialMessage)) {
                intentBundle.putString("source", "requestImage");
            } else {
                intentBundle.putString("source", "propertyPage");
            }
            if (AppState.citySuggestions != null && !AppState.citySuggestions.contains(pendingProperty.getUserId())) {
                intentBundle.putBoolean("initial", true);
            }
            newintent.putExtras(intentBundle);
            startActivity(newintent);
            overridePendingTransition(R.anim.in_right, R.anim.stay);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the shared loading dialog that the menu actions were given, so it is not left
        // attached to a finished activity.
        progressDialog.dismiss();
        // Cancels the pending fetch by its tag, so a late reply is not sent to a destroyed page.
        VolleyRequestManager.getInstance(this).cancelRequests("/property/getone/v2");
        // Ends the bus registration made in onCreate.
        BroexApp.eventBus.unregister(this);
    }

    @Override
    public <T> void onResponse(ApiResponse<T> response) {
        JSONObject responseJson = null;
        try {
            responseJson = new JSONObject(response.getResponseBody());
            Log.e("result----", "" + responseJson);
            // Replies to other requests that share this callback are ignored here.
            if (!"/property/getone/v2".equals(response.getTag())) {
                return;
            }
            progressView2.stopAnimating();
            // Jumps the progress view to 81 and restarts it. When the view reports completion, the
            // loading layout is swapped for the content.
            progressView2.setProgress(81);
            progressView2.setOnCompletionListener(new OkuSaucerProgress.CompletionListener() {
                @Override
                public void onComplete() {
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    progressView2.stopAnimating();
                }
            });
            progressView2.startAnimating();
            // A status other than "success" shows the server's "resp" text without a Retry action.
            if (!"success".equals(responseJson.getString("status"))) {
                showError("" + responseJson.getString("resp"), false);
                showLoadFailure();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            showError(getString(R.string.generic_api_error), true);
            showLoadFailure();
            return;
        }
        try {
            // Every key read below is required. A missing key throws, skips the rest of this block
            // and falls into the error path, possibly after some fields of property have already
            // been changed.
            JSONObject propertyJson = responseJson.getJSONObject("resp");
            JSONObject jTags = propertyJson.getJSONObject("tags");
            String propId = propertyJson.getString("prop_id");
            String mType = propertyJson.getString("mtype");
            // A listing already loaded from the database is updated in place, keeping its local
            // id. Otherwise a new entity is created from the response.
            if (property == null) {
                property = new PropertyEntity(propId, mType, jTags);
            } else {
                property.setTags(jTags);
            }
            property.setUserId(propertyJson.getString("user_id"));
            property.setUserName(propertyJson.getString("user_name"));
            property.setDType(propertyJson.getString("dtype"));
            property.setPType(propertyJson.getString("ptype"));
            property.setCategory(propertyJson.getString("category"));
            property.setShortDesc(propertyJson.getString("short_description"));
            property.setTitle(propertyJson.getString("title"));
            property.setLanmark(propertyJson.getString("landmark"));
            property.setCity(propertyJson.getString("city"));
            property.setBtFlag(propertyJson.getBoolean("isBt"));
            property.setProject(propertyJson.getString("project"));
            property.setTimestamp(propertyJson.getLong("timestamp"));
            // The server's boolean is stored as 1 or 0, the values bindActions and
            // onPrepareOptionsMenu compare against.
            property.setIsActive(propertyJson.getBoolean("is_active") ? 1 : 0);
            property.setLevel(propertyJson.getString("level"));
            property.setDegree(propertyJson.getInt("degree"));
            property.setRecognised_by(propertyJson.getInt("recognised_by"));

            // is_private is optional. When present, it is kept in the listing's tags rather than
            // as a field.
            if (propertyJson.has("is_private")) {
                property.getTags().put("is_private", propertyJson.getBoolean("is_private"));
            }

            // The owner is the signed-in user whose stored user_id equals the listing's user_id.
            // With no stored id, the default "" never matches a listing that has an owner id.
            if (PrefDataHandler.getInstance().getPrefs().getString("user_id", "").equals(property.getUserId())) {
                isMyProperty = true;
                // An owned active listing is marked with isSync 1 and saved by prop_id, either
                // updated or inserted. The id returned by insertProperty becomes property's local
                // id. A "refresh" FeedEvent is then posted on the bus.
                if (property.getIsActive() == 1) {
                    property.setIsSync(1);
                    if (PropertyDao.existsByPropId(this, property.getPropId())) {
                        PropertyDao.updatePropertyByPropId(this, property);
                    } else {
                        property.setId(PropertyDao.insertProperty(this, property));
                    }
                    BroexApp.eventBus.post(new FeedEvent("refresh"));
                }
            } else {
                isMyProperty = false;
            }
            // Makes onPrepareOptionsMenu run again with the new active state and ownership.
            invalidateOptionsMenu();
            showFullPropertyFragment();

        } catch (Exception e) {
            // Reporting and showing the error are themselves wrapped, so a failure while handling
            // the first exception is also reported and the page still leaves its loading state.
            try {
                ErrorReporter.report(e);
                showError(getString(R.string.generic_api_error), true);
                showLoadFailure();

            } catch (Exception e1) {
                e1.printStackTrace();

                ErrorReporter.report(e1);
                showError(getString(R.string.generic_api_error), true);
                showLoadFailure();

            }
        }

    }

    /**
     * Leaves the loading state for good. The progress view is hidden, not just stopped, and the
     * content area is shown even when nothing was loaded.
     */
    private void showLoadFailure() {
        progressView2.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        progressView2.stopAnimating();
    }


    @Override
    public <T> void onStart(ApiResponse<T> apiResponse) {

    }

    @Override
    public <T> void onFailure(ApiResponse<T> response) {
        // Only the listing fetch is handled here. Its failure offers Retry through showError.
        if ("/property/getone/v2".equals(response.getTag())) {
            showError(getString(R.string.generic_api_error), true);
            showLoadFailure();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the detail fragment held in fragmentHolder, which one of the
        // show methods placed there.
        PropertyDetailFragment detailFragment = (PropertyDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        detailFragment.onActivityResult(requestCode, resultCode, data);
    }

    private void showError(String message, boolean shouldRetry) {
        // The Snackbar is attached to overlayContainer and stays for LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(overlayContainer, message, Snackbar.LENGTH_LONG);
        if (shouldRetry) {
            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry fetches again only when a network is available and property is already
                    // set. With no property, Retry does nothing. When offline, it shows the
                    // no-internet message without another Retry.
                    if (AppUtils.isNetworkAvailable(PropertyPageActivity.this)) {
                        if (property != null)
                            loadProperty(property.getPropId(), property.getMType(), source);
                    } else
                        showError(getString(R.string.no_internet_connection), false);
                }
            });
        }
        snackbar.show();
    }
}
