/*
 * Runs the app's main home screen, which has four pager tabs, a navigation drawer, an overlay
 * container for stacked fragments and a floating add menu. `onCreate` first handles routing and
 * prefs, then starts the contact sync and permission flow. After a 100 ms delay it builds the
 * pager and passes the launch intent to `handleIntent`, which either redirects unfinished
 * onboarding or dispatches a deep link to a tab, an overlay fragment or another activity. Contact
 * access goes through a chain: `requestContactsPermission`, then `ContactSyncTask`, then
 * `syncContacts` and `fetchTopConnections`. That chain reports back through the optional
 * `permissionCallback`, and stores its progress in shared prefs keys that persist between
 * launches.
 */
package in.oku.broex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.UIcomponent.OkuPagerTab;
import in.oku.broex.toolbox.whitelabelling.WhiteLabellingToolActivity;
import in.oku.entity.ChatEntity;
import in.oku.events.NotificationEvent;
import in.oku.fastfox.activities.AllCustomerActivity;
import in.oku.fastfox.activities.CustomInventoryActivity;
import in.oku.fastfox.activities.DoneDealsActivity;
import in.oku.fastfox.activities.MyInventoriesActivity;
import in.oku.fastfox.activities.ShiftingDueActivity;
import in.oku.fastfox.activities.UpcomingVisitsActivity;
import in.oku.fastfox.activities.UptimeVisitsActivity;
import in.oku.services.OkuService;
import in.oku.xell.home.XELLHomeActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.AnimationHelper;
import unnamed.AppPrefs;
import unnamed.AppUtils;
import unnamed.AreaOfOperationFragment;
import unnamed.AssociationDetailFragment;
import unnamed.BaseFragment;
import unnamed.BrokerNetworkFragment;
import unnamed.ChatDao;
import unnamed.ChatMessageStore;
import unnamed.ConfigDao;
import unnamed.ContactDao;
import unnamed.ContactSyncer;
import unnamed.DealCelebFragment;
import unnamed.DeepLinkParser;
import unnamed.ErrorReporter;
import unnamed.FeedFragment;
import unnamed.HeaderFragment;
import unnamed.IconTabPagerAdapter;
import unnamed.GlideImageLoader;
import unnamed.InviteContactsFragment;
import unnamed.LetterAvatarDrawable;
import unnamed.MoreFragment;
import unnamed.NotificationFragment;
import unnamed.NotificationHelper;
import unnamed.NotificationStore;
import unnamed.PermissionLogger;
import unnamed.PrefDataHandler;
import unnamed.PropertyDao;
import unnamed.PropertyListFragment;
import com.android.volley.Request;
import unnamed.Resource;
import unnamed.AppState;
import unnamed.ShortListDao;
import unnamed.ShortlistedPropertiesFragment;
import unnamed.SortListManager;
import com.squareup.otto.Subscribe;
import unnamed.TimeUtils;
import unnamed.ViewCreatedListener;
import unnamed.XellUserHelper;

/**
 * Also acts as the `ApiCallback` for its own rescount request, and as the `ViewCreatedListener`
 * that fragments and deep links use to open a fragment in the overlay container.
 */
public class HomeActivity extends OkuAppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, ViewCreatedListener, ApiCallback {

    /**
     * Overlay host for fragments opened through `onViewReady`. Its visibility decides whether Back
     * closes the overlay or acts on the pager.
     */
    private LinearLayout fragmentContainer;
    private OkuPagerTab okuPagerTab;
    private IconTabPagerAdapter iconPagerAdapter;
    /**
     * Tab counter views taken from the pager tab in `setupViewPager`. Entries 2 and 3 are
     * published into `AppState` for other code to update.
     */
    private ArrayList<TextView> counterTextList;
    private Toolbar toolbar;
    private FloatingActionButton fabMenu;
    private FloatingActionButton add_post;
    private FloatingActionButton add_listing;
    private FloatingActionButton add_lead;
    private RelativeLayout menuRelative;
    private LinearLayout addPostRelative;
    private LinearLayout addShortlistRelative;
    private LinearLayout addLeadRelative;
    private ImageView menu_image;
    private NavigationView navigationView;
    private ImageView userHeader;
    /**
     * True while the add menu is expanded. `toggleFabMenu` reads it to choose a branch and then
     * flips it, so callers that set it to true first always get the close branch.
     */
    private boolean menuOpen = false;

    ViewPager viewPager;
    DrawerLayout drawerLayout;
    /**
     * Optional listener set by a fragment to hear the outcome of the contact flow. `onRefresh`
     * fires after an upload attempt, `onNoData` on denial or "not now", and `onError` when the
     * user is sent to settings. When it is null, the contact rationale dialog is not shown.
     */
    private BrokerNetworkFragment.NetworkCallback permissionCallback;


    /**
     * When contacts are already readable, the sync task starts at once. Otherwise the request
     * waits one second on the main thread, then uses request code 2, which
     * `onRequestPermissionsResult` handles in its first case.
     */
    public void requestContactsPermission() {
        if (AppUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            new ContactSyncTask().execute();
        } else {
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    // Runtime permissions and `shouldShowRequestPermissionRationale` exist only
                    // from API 23. Older devices go straight to
                    // `ActivityCompat.requestPermissions`.
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        if (HomeActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                            // The rationale dialog appears only when a fragment has registered a
                            // callback. Without one, a previously denied permission gets neither a
                            // dialog nor a new request here.
                            if (HomeActivity.this.permissionCallback != null)
                                HomeActivity.this.showPermissionRationale(Manifest.permission.READ_CONTACTS, HomeActivity.this.getString(R.string.permission_contact), 2, true);
                        } else {
                            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
                        }
                    } else {
                        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
                    }
                }
            }, 1000L);
        }
    }


    /**
     * Registering a callback restarts the whole permission and sync flow, so the caller gets
     * `onRefresh`, `onNoData` or `onError` for this attempt.
     */
    public void setPermissionCallback(BrokerNetworkFragment.NetworkCallback callback) {
        permissionCallback = callback;
        requestContactsPermission();
    }

    public void clearPermissionCallback() {
        permissionCallback = null;
    }

    /**
     * Runs on the main thread from `ContactSyncTask.onPostExecute`. It uploads every contact that
     * the DAO reports as unsynced, as a JSON array of phone and name objects. Every path except an
     * uncaught runtime error ends by notifying `permissionCallback`, if one is set.
     */
    private void syncContacts() {
        try {
            var authParams = BroexApp.getAuthParams();
            var contactsArray = new JSONArray();
            String deactivateOldContacts = PrefDataHandler.getInstance().getPrefs().getString("deactivateOldContacts", "");

            // An absent or empty pref counts as "true", so a first upload asks the server to
            // deactivate old contacts. After a successful deactivating upload the pref is set to
            // "false", and later uploads keep old contacts.
            boolean isDeactivateOldContacts = TextUtils.isEmpty(deactivateOldContacts) || deactivateOldContacts.equals("true");
            // In the non-deactivating mode the top-connection refresh starts right away. In the
            // deactivating mode it waits until the upload succeeds, so the server ranks the fresh
            // contact list.
            if(!isDeactivateOldContacts){
                fetchTopConnections();
            }

            // The map is keyed by phone, so each phone number appears at most once in the upload.
            // A malformed entry is reported and skipped, and the remaining entries are still sent.
            Map<String, String> contacts = ContactDao.getUnsyncedContacts(this);
            for (var entry : contacts.entrySet()) {
                try {
                    var contactObj = new JSONObject();
                    contactObj.put("phone", entry.getKey());
                    contactObj.put("name", entry.getValue());
                    contactsArray.put(contactObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
            }

            // An empty array means no request is sent, and the callback is refreshed immediately
            // so a waiting fragment does not hang.
            if (contactsArray.length() > 0) {
                authParams.put("contacts", contactsArray.toString());
                authParams.put("deactivateOldContacts", isDeactivateOldContacts);
                // Effectively final copy, so the anonymous callback can read the mode that was
                // chosen when the request was built.
                boolean finalIsDeactivateOldContacts = isDeactivateOldContacts;
                ApiRequestSender apiRequestSender = new ApiRequestSender(this);
                apiRequestSender.sendRequest("/update/contacts",  authParams, null, "/update/contacts",Request.Priority.NORMAL
                        , "service" , new ApiCallback() {
                    @Override
                    public <T> void onStart(ApiResponse<T> apiResponse) {

                    }
                    @Override
                    public <T> void onResponse(ApiResponse<T> response) {
                        try{
                            JSONObject contactsObj = new JSONObject(response.getResponseBody());
                            // Contacts are marked synced only when both the tag and the status
                            // "success" match. A failed or malformed response leaves them
                            // unsynced, and the next sync sends them again.
                            if ("/update/contacts".equals(response.getTag()) && contactsObj.getString("status").equals("success")) {
                                ContactDao.markContactsSynced(HomeActivity.this);

                                if(finalIsDeactivateOldContacts){
                                    // reset the status
                                    PrefDataHandler.getInstance().getEditor().putString("deactivateOldContacts", "false").commit();
                                    fetchTopConnections();
                                }
                            }
                        }catch (JSONException jse){
                            jse.printStackTrace();
                        }
                        // Runs whether or not the body parsed or reported success, so the fragment
                        // always refreshes once a response arrives.
                        if (HomeActivity.this.permissionCallback != null) {
                            HomeActivity.this.permissionCallback.onRefresh();
                        }
                    }
                    @Override
                    public <T> void onFailure(ApiResponse<T> apiResponse) {
                        if (HomeActivity.this.permissionCallback != null) {
                            HomeActivity.this.permissionCallback.onRefresh();
                        }
                    }
                });

            } else {
                if (permissionCallback != null) permissionCallback.onRefresh();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (permissionCallback != null) permissionCallback.onRefresh();
        }
    }

    /**
     * Throttled by the `topConnTimestamp` pref, which defaults to 0, so the first call always
     * fires a low-priority request. On success, the returned user ids are flagged as top contacts
     * in the DAO and the next allowed fetch is pushed out by a week. A failure leaves the
     * timestamp alone, so the next call tries again.
     */
    private void fetchTopConnections(){
        var prefs = PrefDataHandler.getInstance().getPrefs();
        long ts = prefs.getLong("topConnTimestamp", 0L);
        if(ts < TimeUtils.now()) {
            var authParams = BroexApp.getAuthParams();
            ApiRequestSender apiRequestSender = new ApiRequestSender(this);
            apiRequestSender.sendRequest("/user/topconnections",  authParams, null, "/user/topconnections",Request.Priority.LOW
                    , "service" , new ApiCallback() {
                @Override
                public <T> void onStart(ApiResponse<T> apiResponse) {

                }
                @Override
                public <T> void onResponse(ApiResponse<T> response) {
                    try {
                        JSONObject json = new JSONObject(response.getResponseBody());
                        if ("/user/topconnections".equals(response.getTag()) && json.getString("status").equals("success")) {
                            JSONArray resp = json.getJSONArray("resp");
                            // Builds a quoted, comma-separated id list. For example, ids a and b
                            // give "'a','b',", and the substring below trims it to "'a','b'". An
                            // empty `resp` leaves the string empty and skips the DAO call, but
                            // still advances the timestamp.
                            String topIds = "";
                            for (int i = 0; i < resp.length(); i++) {
                                JSONObject user = resp.getJSONObject(i);
                                String userId = user.getString("id");
                                topIds += "'" + userId + "',";
                            }
                            if (topIds.length() > 1) {
                                String results = topIds.substring(0, topIds.length() - 1);
                                ContactDao.markTop(HomeActivity.this, results);
                            }
                            // next refresh in one week
                            PrefDataHandler.getInstance().getEditor().putLong("topConnTimestamp", TimeUtils.now() + 604800000L);
                            PrefDataHandler.getInstance().getEditor().commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public <T> void onFailure(ApiResponse<T> apiResponse) {

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout and toolbar come first because every later `findViewById` and the drawer setup
        // depend on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oku_home_activity);
        setupToolbar();

        AppPrefs.setFirstSwitchToBroExDone(true);

        if(!XellUserHelper.isXellUser()) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setUserProperty("flow", "broex");
        }
        // Raises the open count to 1 on the first launch only. Later launches leave it unchanged.
        if (PrefDataHandler.getInstance().getPrefs().getInt("app_open_count", 0) < 1) {
            PrefDataHandler.getInstance().getEditor().putInt("app_open_count", 1).commit();
        }

        // Clears the chat notification keys queued on one editor, committed together below.
        // `handleIntent` clears the same keys again through `AppPrefs` on each intent.
        PrefDataHandler.getInstance().getEditor().remove("chat_notif");
        PrefDataHandler.getInstance().getEditor().remove("chat_no");
        PrefDataHandler.getInstance().getEditor().remove("chat_id");
        PrefDataHandler.getInstance().getEditor().remove("thread");
        PrefDataHandler.getInstance().getEditor().commit();

        // Fills the shared `AppState` lists from local storage before the verification check, so
        // they are set even when the activity redirects and finishes.
        AppState.searchHistory = ShortListDao.getPropIds(getApplicationContext());
        AppState.citySuggestions = ChatDao.getUserIds(getApplicationContext());
        AppState.selectedFilters = ChatMessageStore.getAllPropIds(getApplicationContext());
        AppState.selectedFilterPairs = new ArrayList<>();

        // Defaults to true, so only an explicit false stored in prefs sends the user to the
        // non-broker screen. The early return skips all view setup, because the activity is
        // finishing.
        if (!PrefDataHandler.getInstance().getPrefs().getBoolean("notVerifiedBroker", true)) {
            startActivity(new Intent(this, NonBrokerActivity.class));
            finish();
            return;
        }
        if (AppUtils.isNetworkAvailable(this)) {
            //make app open
            if ("source_splash".equals(getIntent().getStringExtra("sourceScreen"))) {
                SortListManager sortListManager = new SortListManager(this);
                LiveData<Resource<JSONObject>> liveData = sortListManager.fetchFlowData("app_open", "");
                liveData.observe(this, new Observer() {
                    public void onChanged(Object param1Object) {
                        handleAppOpenResource((Resource<JSONObject>) param1Object);
                    }

                    public void handleAppOpenResource(Resource<JSONObject> param1Resource) {
                        AppUtils.checkAppVersion(param1Resource.getData(), HomeActivity.this);
                    }
                }

                );
            }
            // Starts the background service only when it is not already running, so repeated home
            // launches do not stack start requests.
            if (!AppUtils.isServiceRunning(HomeActivity.this, OkuService.class))
                startService(new Intent(this, OkuService.class));
        }


        fabMenu = (FloatingActionButton) findViewById(R.id.fabMenu);
        add_post = (FloatingActionButton) findViewById(R.id.addPostMenu);
        add_listing = (FloatingActionButton) findViewById(R.id.addShortlistMenu);
        add_lead = (FloatingActionButton) findViewById(R.id.addListingMenu);
        menu_image = (ImageView) findViewById(R.id.menuImage);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        userHeader = (ImageView) findViewById(R.id.headerImage);
        userHeader.setOnClickListener(this);
        addPostRelative = (LinearLayout) findViewById(R.id.addpostRelative);
        addShortlistRelative = (LinearLayout) findViewById(R.id.addShortlistRelative);
        addLeadRelative = (LinearLayout) findViewById(R.id.addLeadRelative);
        menuRelative = (RelativeLayout) findViewById(R.id.menuRelative);
        // The main FAB goes straight to adding a property with an empty extras bundle. It does not
        // expand the animated add menu.
        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                mFirebaseAnalytics.logEvent("add_inventory", null);
                Intent intent = new Intent(HomeActivity.this, AddPropertyActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                HomeActivity.this.startActivity(intent);
                HomeActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.stay);

            }
        });

        fragmentContainer = (LinearLayout) findViewById(R.id.fragmentContainer);
        okuPagerTab = findViewById(R.id.oku_pager_tab);
        viewPager = findViewById(R.id.oku_pager);
        // The pager is built and the launch intent handled 100 ms later, after this method
        // returns. `handleIntent` must run after `setupViewPager`, because deep links use
        // `viewPager`'s adapter and `AppState.emptyTextView`, which `setupViewPager` assigns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupViewPager();
                Intent intent = getIntent();
                handleIntent(intent);
            }
        }, 100);

        HomeActivity.this.getSupportFragmentManager().findFragmentById(R.id.oku_pager);
        // The rescount fetch runs only while the `getAppInstall` flag is set. `onResponse` removes
        // the flag after a successful reply, so it effectively runs once per flag.
        if (PrefDataHandler.getInstance().getPrefs().getBoolean("getAppInstall", false)) {
            fetchRescount();
        }

        createNotificationChannel();
        requestContactsPermission();
        updateNavHeader();
        updateMenuVisibility();
        setNavTitle();

    }

    private void createNotificationChannel() {
        // Channel id "1" is reused on each create. Notifications posted elsewhere must use the
        // same id to land in this channel.
        NotificationHelper.createNotificationChannel(HomeActivity.this, "1", "BroEx Notification channel");
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * The open branch rotates the FAB to -45°, fades in the dimming image, and slides the three
     * item rows out from the FAB while making them clickable. The close branch reverses the slide
     * and fade and turns clicks off. Because the animations fill after, hidden rows stay in the
     * layout, and only `setClickable(false)` keeps them from reacting.
     */
    private void toggleFabMenu() {
        if (menuOpen) {
            rotateFabToClose();
            fabMenu.setRotation(-90);
            menu_image.startAnimation(fadeOutAnimation());

            addPostRelative.startAnimation(hideMenuItemAnimation(addPostRelative));
            addShortlistRelative.startAnimation(hideMenuItemAnimation(addShortlistRelative));
            addLeadRelative.startAnimation(hideMenuItemAnimation(addLeadRelative));
            menu_image.setClickable(false);
            addPostRelative.setClickable(false);
            addShortlistRelative.setClickable(false);
            addLeadRelative.setClickable(false);
            menuOpen = false;
        } else {
            rotateFabToOpen();
            menu_image.startAnimation(fadeInAnimation());

            addPostRelative.startAnimation(showMenuItemAnimation(addPostRelative));
            addShortlistRelative.startAnimation(showMenuItemAnimation(addShortlistRelative));
            addLeadRelative.startAnimation(showMenuItemAnimation(addLeadRelative));
            add_post.setVisibility(View.VISIBLE);
            add_listing.setVisibility(View.VISIBLE);
            add_lead.setVisibility(View.VISIBLE);
            menu_image.setClickable(true);
            addPostRelative.setClickable(true);
            addShortlistRelative.setClickable(true);
            addLeadRelative.setClickable(true);
            // Listeners are attached on every open. Taps on the dim image or the rows reach
            // `onClick`, which closes the menu again.
            menu_image.setOnClickListener(this);
            addPostRelative.setOnClickListener(this);
            addShortlistRelative.setOnClickListener(this);
            addLeadRelative.setOnClickListener(this);
            menuOpen = true;
        }
    }

    private void rotateFabToOpen() {
        final OvershootInterpolator interpolator = new OvershootInterpolator();
        ViewCompat.animate(fabMenu).
                rotation(-45f).withLayer().setDuration(200).
                setInterpolator(interpolator).
                start();
    }

    private void rotateFabToClose() {
        final OvershootInterpolator interpolator = new OvershootInterpolator();
        ViewCompat.animate(fabMenu).rotation(0f).setDuration(200).setInterpolator(interpolator).start();
    }

    /**
     * The slide starts at the FAB's vertical position and ends at the row's own. For example, with
     * the FAB at y=1000 and the row at y=700, the delta is 300, so the row appears 300 px lower,
     * over the FAB, and rises into place over 200 ms.
     */
    private AnimationSet showMenuItemAnimation(LinearLayout linearLayout) {

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

        float deltaYDimension = fabMenu.getY() - linearLayout.getY();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, deltaYDimension, 0);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);

        return animationSet;

    }

    /**
     * Mirror of the show animation: it moves from the row's place to the FAB's Y while fading out.
     * Fill-after keeps the row invisible at the FAB's position.
     */
    private AnimationSet hideMenuItemAnimation(LinearLayout linearLayout) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        float deltaYDimension = fabMenu.getY() - linearLayout.getY();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, deltaYDimension);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        return animationSet;
    }

    private AnimationSet fadeInAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

        animationSet.addAnimation(alphaAnimation);

        return animationSet;
    }


    private AnimationSet fadeOutAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * The search field acts as a button that opens the search screen. The edit icon is tinted with
     * the strong primary colour, and the broker image refreshes the drawer header before opening
     * the drawer.
     */
    private void setupToolbar() {

        toolbar = findViewById(R.id.oku_toolbar);
        setSupportActionBar(toolbar);
        EditText searchEditText = toolbar.findViewById(R.id.search_edit_text);
        Drawable drawable = getResources().getDrawable(R.drawable.edit);
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryStrong), PorterDuff.Mode.SRC_IN));
        View view = findViewById(R.id.broker_image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateNavHeader();
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                mFirebaseAnalytics.logEvent("search_click", null);
                Intent intent = new Intent(HomeActivity.this, OkuSearchActivityNew.class);
                HomeActivity.this.startActivity(intent);
                HomeActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.stay);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }


    /**
     * Called once after the delayed pager setup and again from `onNewIntent`. It first checks
     * onboarding state from `AppPrefs`. When init is not done and the user is not both logged in
     * and profile-updated, the activity hands off to the matching onboarding screen and finishes.
     * Otherwise any `Uri` in the intent is parsed and dispatched by its type string. An intent
     * without data changes nothing on screen.
     */
    private void handleIntent(Intent intent) {
        boolean isOTPPage = AppPrefs.isOTPPage();
        boolean isLogin = AppPrefs.isLogin();
        boolean isProfileUpdate = AppPrefs.isProfileUpdate();
        if (!AppPrefs.isInitDone() && (!isLogin || !isProfileUpdate)) {
            Intent responseScreen;
            // Logged-in users whose profile is not updated go to the profile screen. Users who are
            // not logged in go to the info screen, or to registration when the OTP page flag is
            // set. Those two are excluded from history, so Back does not return to them.
            if (isLogin) {
                responseScreen = !isProfileUpdate ? new Intent(this, ProfileActivity.class) : new Intent(this, InitActivity.class);
            } else {
                responseScreen = new Intent(this, InfoActivity.class);
                if (isOTPPage) {
                    responseScreen = new Intent(this, RegistrationActivity.class);
                    responseScreen.putExtra("flag", true);
                }
                responseScreen.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
            // `CLEAR_TOP` with `NEW_TASK` puts the onboarding screen in front of this activity,
            // which finishes right after.
            responseScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            responseScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(responseScreen);
            finish();
        } else {
            AppPrefs.removeKey("chat_notif");
            AppPrefs.removeKey("chat_no");
            AppPrefs.removeKey("chat_id");
            AppPrefs.removeKey("thread");
            Intent launcherIntent;
            Uri deepLinkData = intent.getData();
            String sourceScreen = "deeplinking";
            if (deepLinkData != null) {
                DeepLinkParser deepLinkParser = new DeepLinkParser();
                String deepLinkType = deepLinkParser.parseDeepLink(deepLinkData);
                // Later branches read the parsed target id through `propertyId`, whether it is a
                // property, user, chat or list id.
                deepLinkParser.propertyId = deepLinkParser.targetId;
                String sourceBefore = intent.getStringExtra("sourceScreen");
                intent.getIntExtra("notificationTypeID", -1);
                // A missing source extra falls back to "deeplinking", so the opened screens always
                // get a non-empty source.
                if (TextUtils.isEmpty(sourceBefore)) {
                    sourceBefore = sourceScreen;
                }
                boolean isFromNotifBar = intent.getBooleanExtra("isFromNotifBar", false);
                // Opening from the notification bar marks that notification read and decrements
                // the stored counter. For example, a counter of 3 becomes 2 and the badge shows
                // "2". When the counter reaches 0 or was already 0, the badge is hidden.
                if (isFromNotifBar) {
                    String id = intent.getStringExtra("notificationId");
                    if (!TextUtils.isEmpty(id)) {
                        NotificationStore.markNotificationRead(this, id);
                        PrefDataHandler.getInstance().getEditor().putString("notificationId", id);
                        PrefDataHandler.getInstance().getEditor().commit();
                    }
                    int updatesCount = ConfigDao.getConfigInt(this, "notif_counter");
                    if (updatesCount > 0) {
                        ConfigDao.decrementConfig(this, "notif_counter");
                        int updatesLeftCount = ConfigDao.getConfigInt(this, "notif_counter");
                        if (updatesLeftCount > 0) {
                            AppState.emptyTextView.setText(String.valueOf(updatesCount - 1));
                            AppState.emptyTextView.setVisibility(View.VISIBLE);
                        } else {
                            AppState.emptyTextView.setVisibility(View.GONE);
                        }
                    } else {
                        AppState.emptyTextView.setVisibility(View.GONE);
                    }
                }
                // Tab indices follow the titles set in `setupViewPager`: 0 is the feed, 1 the
                // short list, 2 conversations and 3 more. Fragment targets open in the overlay
                // through `onViewReady`.
                if ("shortlist".equals(deepLinkType)) {
                    viewPager.setCurrentItem(1);
                } else if ("chat".equals(deepLinkType)) {
                    viewPager.setCurrentItem(2);
                } else if ("notification".equals(deepLinkType)) {
                    onViewReady(null, null, new NotificationFragment());
                } else if ("myprofile".equals(deepLinkType)) {
                    Bundle bundle = new Bundle();
                    launcherIntent = new Intent(this, OkuBrokerPage.class);
                    bundle.putString("user_id", PrefDataHandler.getInstance().getPrefs().getString("user_id", ""));
                    bundle.putString("source", sourceBefore);
                    launcherIntent.putExtras(bundle);
                    // Request code 1 makes a `RESULT_OK` return reload the pager fragments in
                    // `onActivityResult`.
                    startActivityForResult(launcherIntent, 1);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("myinventory".equals(deepLinkType)) {
                    viewPager.setCurrentItem(4);
                } else if ("myrequirement".equals(deepLinkType)) {
                    viewPager.setCurrentItem(4);
                } else if ("myassociation".equals(deepLinkType)) {
                    launcherIntent = new Intent(this, MyPropActivity.class);
                    launcherIntent.putExtra("pageNumber", 3);
                    startActivity(launcherIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("invitebroker".equals(deepLinkType) || "invitebrokers".equals(deepLinkType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", sourceBefore);
                    onViewReady(null, bundle, new InviteContactsFragment());
                } else if ("mynetwork".equals(deepLinkType)) {
                    onViewReady(null, null, new BrokerNetworkFragment());
                } else if ("search".equals(deepLinkType)) {
                    // A search link without a query opens the search screen on its default page.
                    // The three known queries select pages 0, 1 or 2. Any other query does
                    // nothing.
                    if (deepLinkParser.searchQuery == null) {
                        startActivity(new Intent(this, OkuSearchActivityNew.class));
                        overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                    } else if ("buysell".equals(deepLinkParser.searchQuery)) {
                        launcherIntent = new Intent(this, OkuSearchActivityNew.class);
                        launcherIntent.putExtra("pageNumber", 0);
                        startActivity(launcherIntent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                    } else if ("rent".equals(deepLinkParser.searchQuery)) {
                        launcherIntent = new Intent(this, OkuSearchActivityNew.class);
                        launcherIntent.putExtra("pageNumber", 1);
                        startActivity(launcherIntent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                    } else if ("broker".equals(deepLinkParser.searchQuery)) {
                        launcherIntent = new Intent(this, OkuSearchActivityNew.class);
                        launcherIntent.putExtra("pageNumber", 2);
                        startActivity(launcherIntent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                    }
                } else if ("addprop".equals(deepLinkType)) {
                    launcherIntent = new Intent(this, AddPropertyActivity.class);
                    Bundle localbundle = new Bundle();
                    localbundle.putString("source", sourceBefore);
                    launcherIntent.putExtras(localbundle);
                    startActivity(launcherIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("updateprofile".equals(deepLinkType)) {
                    onViewReady(null, null, new AreaOfOperationFragment());
                } else if ("brokerprofile".equals(deepLinkType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", deepLinkParser.propertyId);
                    bundle.putString("source", sourceBefore);
                    launcherIntent = new Intent(this, OkuBrokerPage.class);
                    launcherIntent.putExtras(bundle);
                    startActivityForResult(launcherIntent, 1);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("brokerRequirement".equals(deepLinkType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", deepLinkParser.propertyId);
                    bundle.putString("source", sourceBefore);
                    bundle.putInt("pageNumber", 0);
                    launcherIntent = new Intent(this, OkuBrokerPage.class);
                    launcherIntent.putExtras(bundle);
                    startActivityForResult(launcherIntent, 1);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("brokerInventory".equals(deepLinkType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", deepLinkParser.propertyId);
                    bundle.putString("source", sourceBefore);
                    bundle.putInt("pageNumber", 1);
                    launcherIntent = new Intent(this, OkuBrokerPage.class);
                    launcherIntent.putExtras(bundle);
                    startActivityForResult(launcherIntent, 1);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("brokerAssociation".equals(deepLinkType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", deepLinkParser.propertyId);
                    bundle.putString("source", sourceBefore);
                    bundle.putInt("pageNumber", 2);
                    launcherIntent = new Intent(this, OkuBrokerPage.class);
                    launcherIntent.putExtras(bundle);
                    startActivityForResult(launcherIntent, 1);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("property".equals(deepLinkType)) {
                    Bundle localbundle = new Bundle();
                    localbundle.putLong("propertyId", 0L);
                    localbundle.putString("prop_id", deepLinkParser.propertyId);
                    localbundle.putString("mtype", deepLinkParser.typeTag);
                    localbundle.putString("source", sourceBefore);
                    launcherIntent = new Intent(this, PropertyPageActivity.class);
                    launcherIntent.putExtras(localbundle);
                    startActivity(launcherIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("association".equals(deepLinkType)) {
                    Bundle localbundle = new Bundle();
                    try {
                        // Association ids must parse as a long. A non-numeric id is caught and
                        // printed, and no fragment opens.
                        localbundle.putLong("id", Long.parseLong(deepLinkParser.propertyId));
                        onViewReady(null, localbundle, new AssociationDetailFragment());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if ("webview".equals(deepLinkType)) {
                    launcherIntent = new Intent(this, OkuWebView.class);
                    launcherIntent.putExtra("url", deepLinkParser.url);
                    startActivity(launcherIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("customproplist".equals(deepLinkType)) {
                    Bundle localbundle = new Bundle();
                    localbundle.putString("id", deepLinkParser.propertyId);
                    onViewReady(null, localbundle, new PropertyListFragment());
                } else if ("custombrokerlist".equals(deepLinkType)) {
                    Bundle localbundle = new Bundle();
                    localbundle.putString("id", deepLinkParser.propertyId);
                    launcherIntent = new Intent(this, CustomBrokerListActivity.class);
                    launcherIntent.putExtras(localbundle);
                    startActivity(launcherIntent);
                } else if ("chatthread".equals(deepLinkType)) {
                    // Looks up a chat by the link's id and the current user's id. If it is found,
                    // the message screen opens with the entity. If not, the conversations tab is
                    // shown instead.
                    ChatEntity entity = ChatDao.findChat(this, deepLinkParser.propertyId, PrefDataHandler.getInstance().getPrefs().getString("user_id", ""));
                    if (entity != null) {
                        Bundle bundle = new Bundle();
                        launcherIntent = new Intent(this, OkuMessageActivity.class);
                        bundle.putParcelable("entity", entity);
                        bundle.putString("source", sourceBefore);
                        // Only the remote chat-thread link sets the `dl` flag, which separates it
                        // from the local chat-thread branch below.
                        bundle.putBoolean("dl", true);
                        launcherIntent.putExtras(bundle);
                        startActivity(launcherIntent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                    } else {
                        viewPager.setCurrentItem(2);
                    }
                } else if ("localchatthread".equals(deepLinkType)) {
                    ChatEntity localchat = ChatDao.findChat(this, deepLinkParser.propertyId, PrefDataHandler.getInstance().getPrefs().getString("user_id", ""));
                    if (localchat != null) {
                        Bundle bundle = new Bundle();
                        launcherIntent = new Intent(this, OkuMessageActivity.class);
                        bundle.putParcelable("entity", localchat);
                        bundle.putString("source", sourceBefore);
                        launcherIntent.putExtras(bundle);
                        startActivity(launcherIntent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                    } else {
                        viewPager.setCurrentItem(2);
                    }
                } else if ("lead".equals(deepLinkType)) {
                    launcherIntent = new Intent(this, SecondaryLeadActivity.class);
                    Bundle localBundle = new Bundle();
                    localBundle.putString("id", deepLinkParser.propertyId);
                    launcherIntent.putExtras(localBundle);
                    startActivity(launcherIntent);
                } else if ("deal".equals(deepLinkType)) {
                    Bundle localBundle = new Bundle();
                    localBundle.putString("id", deepLinkParser.propertyId);
                    onViewReady(null, localBundle, new DealCelebFragment());
                } else if ("home".equals(deepLinkType)) {
                    viewPager.setCurrentItem(1);
                } else if ("feed".equals(deepLinkType)) {
                    viewPager.setCurrentItem(0);
                } else if ("stapler".equals(deepLinkType)) {
                    startActivity(new Intent(this, WhiteLabellingToolActivity.class));
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("deals".equals(deepLinkType)) {
                    viewPager.setCurrentItem(1);
                } else if ("featured".equals(deepLinkType)) {
                    viewPager.setCurrentItem(1);
                } else if ("image".equals(deepLinkType)) {
                    launcherIntent = new Intent(this, GifImageViewerActivity.class);
                    launcherIntent.putExtra("IMAGE_URL", deepLinkParser.url);
                    startActivity(launcherIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("ff_dashboard".equals(deepLinkType)) {
                    startActivity(new Intent(this, in.oku.fastfox.activities.HomeActivity.class));
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("ff_inventory".equals(deepLinkType)) {
                    launcherIntent = new Intent(this, MyInventoriesActivity.class);
                    launcherIntent.putExtra("q", deepLinkParser.propertyId);
                    startActivity(launcherIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("ff_uptime".equals(deepLinkType)) {
                    launcherIntent = new Intent(this, UptimeVisitsActivity.class);
                    launcherIntent.putExtra("q", deepLinkParser.propertyId);
                    startActivity(launcherIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("ff_upcomingvisit".equals(deepLinkType)) {
                    launcherIntent = new Intent(this, UpcomingVisitsActivity.class);
                    launcherIntent.putExtra("q", deepLinkParser.propertyId);
                    startActivity(launcherIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("ff_shiftingdue".equals(deepLinkType)) {
                    launcherIntent = new Intent(this, ShiftingDueActivity.class);
                    launcherIntent.putExtra("q", deepLinkParser.propertyId);
                    startActivity(launcherIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("ff_allcustomer".equals(deepLinkType)) {
                    launcherIntent = new Intent(this, AllCustomerActivity.class);
                    launcherIntent.putExtra("q", deepLinkParser.propertyId);
                    startActivity(launcherIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("ff_donedeal".equals(deepLinkType)) {
                    launcherIntent = new Intent(this, DoneDealsActivity.class);
                    launcherIntent.putExtra("q", deepLinkParser.propertyId);
                    startActivity(launcherIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if ("ff_custominv".equals(deepLinkType)) {
                    launcherIntent = new Intent(this, CustomInventoryActivity.class);
                    launcherIntent.putExtra("q", deepLinkParser.propertyId);
                    startActivity(launcherIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else {
                    // Unknown link types fall back to the feed tab.
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }

    @Override
    public void onViewReady(View view, Bundle bundle, BaseFragment fragment) {
        fragmentContainer.bringToFront();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        fragmentTransaction.replace(R.id.fragmentContainer, fragment, "firstfrag");
        fragmentTransaction.commit();
        if (fragmentContainer.getVisibility() == View.GONE) {
            AnimationHelper.showViewAnimated(view, this, fragmentContainer);
        }


    }

    /**
     * Reloads the pager fragment at position `i` if it has been created. An index with no fragment
     * yet is silently skipped.
     */
    public void loadFragmentData(int i) {
        BaseFragment localBroexFragment = getFragmentAt(R.id.oku_pager, i);
        if (localBroexFragment != null) {
            localBroexFragment.loadData();
        }
    }

    /**
     * Finds a pager fragment by its tag. This works only when the pager adapter registered its
     * fragments under the format built by `buildSwitcherTag`, and it returns null otherwise.
     */
    public BaseFragment getFragmentAt(int i, int j) {
        String str = buildSwitcherTag(i, j);
        return (BaseFragment)getSupportFragmentManager().findFragmentByTag(str);
    }

    /**
     * For example, a pager id of 42 and position 2 give "android:switcher:42:2".
     */
    private static String buildSwitcherTag(int i, int j) {
        StringBuilder localstringBuilder = new StringBuilder().append("android:switcher:").append(i).append(":").append(j);
        return localstringBuilder.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is used for the broker page launches. A result of `RESULT_OK` refreshes
        // pages 0 through 3, which covers all four tabs.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadFragmentData(0);
            loadFragmentData(1);
            loadFragmentData(2);
            loadFragmentData(3);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the overlay container, then returns the pager to the feed tab, and
        // only then falls through to the default behaviour.
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            AnimationHelper.hideViewAnimated(this, true, fragmentContainer);
        } else if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Public with a `View` parameter so a layout can bind it as an `onClick` handler.
     */
    public void back(View view) {
        onBackPressed();
    }

    /**
     * Sends the ids of locally stored inventory properties as the "pl" param, a JSON array string.
     * The reply comes back to this activity's `onResponse`.
     */
    private void fetchRescount() {
        JSONArray localJsonArray = PropertyDao.getInventoryPropIds(this);
        JSONObject authParams = BroexApp.getAuthParams();
        try {
            authParams.put("pl",localJsonArray.toString());
            ApiRequestSender localApiRequestSender = new ApiRequestSender(this);
            localApiRequestSender.sendRequest("/property/getrescount/v1",authParams,null,"/property/getrescount/v1",Request.Priority.NORMAL, "default" , this);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Chooses which drawer switch item is visible from the stored flow. Only the exact value
        // "xell" shows the xell switch, and any other or missing flow shows the app switch.
        MenuItem xellItem = navigationView.getMenu().findItem(R.id.xell_switch);
        MenuItem appItem = navigationView.getMenu().findItem(R.id.oku_app_switch);
        String flow = AppPrefs.getFlow();

        if("xell".equals(flow)){
            xellItem.setVisible(true);
            appItem.setVisible(false);
        } else {
            appItem.setVisible(true);
            xellItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Subscribe
    public void refreshNotif(NotificationEvent notificationEvent) {
        if ("refresh".equals(notificationEvent.getAction())) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public <T> void onResponse(ApiResponse<T> apiResponse) {
        try {
            // The expected reply maps property ids to counts, for example resp
            // `{"p1":{"img":{"c":3}}}`. That stores image count 3 for the row whose `prop_id` is
            // p1. A malformed entry throws, which stops the loop and keeps the `getAppInstall`
            // flag, so the fetch runs again on the next create.
            JSONObject rescountObj = new JSONObject(apiResponse.getResponseBody());
            if ("/property/getrescount/v1".equals(apiResponse.getTag()) && "success".equals(rescountObj.getString("status"))) {
                JSONObject propObj = rescountObj.getJSONObject("resp");
                Iterator<String> keys = propObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    int imageCount = propObj.getJSONObject(key).getJSONObject("img").getInt("c");
                    PropertyDao.updateImageCountByKey(this, "prop_id", key, imageCount);
                }
                PrefDataHandler.getInstance().getEditor().remove("getAppInstall");
                PrefDataHandler.getInstance().getEditor().commit();
            }

        } catch (Exception e) {
            ErrorReporter.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addpostRelative: {
                Intent postProperty = new Intent(this, AddPropertyActivity.class);
                postProperty.putExtra("source", "organic");
                this.startActivity(postProperty);
                this.overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                openFabMenuDelayed();
                break;
            }
            case R.id.addShortlistRelative: {
                // The second row opens the labelling tool, but only after storage permission is
                // granted. The menu closes only on the granted path.
                handleStoragePermission();
                break;
            }
            case R.id.addLeadRelative: {
                onViewReady(null, null, new ShortlistedPropertiesFragment());
                openFabMenuDelayed();
                break;
            }
            case R.id.menuImage:
                // Forcing the flag to true makes `toggleFabMenu` take its close branch, so a tap
                // on the dimmed background always collapses the menu.
                menuOpen = true;
                toggleFabMenu();
                break;
            case R.id.profileImage:
            case R.id.userName:
            case R.id.userImage:
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                firebaseAnalytics.logEvent("sm_profile_click", null);
                openBrokerProfile();
                break;
            case R.id.headerImage:
                FirebaseAnalytics.getInstance(HomeActivity.this).logEvent("deals_click", null);
                onViewReady(null, null, new HeaderFragment());
                break;
            default:
                break;
        }
    }

    void openBrokerProfile() {
        // Passes the stored phone as `user_id` to the broker page, with source "more". Request
        // code 1 ties the return to `onActivityResult`.
        String user_id = PrefDataHandler.getInstance().getPrefs().getString("phone", "");
        drawerLayout.closeDrawer(Gravity.START);
        Intent intent = new Intent(HomeActivity.this, OkuBrokerPage.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("source", "more");
        this.startActivityForResult(intent, 1);
        HomeActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.stay);
    }

    /**
     * Despite its name, this sets `menuOpen` to true so the toggle closes the menu. The 50 ms
     * delay lets the started activity's transition begin first.
     */
    private void openFabMenuDelayed() {
        menuOpen = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleFabMenu();
            }
        }, 50);
    }

    /**
     * Uses request code 4, which the second case of `onRequestPermissionsResult` handles. On API
     * 23 and up it shows the rationale dialog when the system asks for one, and requests directly
     * otherwise.
     */
    private void handleStoragePermission() {
        if (AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startActivity(new Intent(this, WhiteLabellingToolActivity.class));
            overridePendingTransition(R.anim.push_up_in, R.anim.stay);
            openFabMenuDelayed();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_storage), 4, true);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                }
            }
        }
    }

    /**
     * Acts only when a tab other than the feed is showing. It then finds the feed fragment at
     * position 0 by its pager tag and asks it to set up its network retry.
     */
    public void refreshCurrentFragment() {
        if (viewPager.getCurrentItem() != 0) {
            IconTabPagerAdapter adapter = (IconTabPagerAdapter) viewPager.getAdapter();
            assert adapter != null;
            FeedFragment feedFragment = (FeedFragment) this.getSupportFragmentManager().findFragmentByTag(buildSwitcherTag(viewPager.getId(), 0));
            feedFragment.setupNetworkRetry();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.aob_fastfox:
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                firebaseAnalytics.logEvent("sm_ff_click", null);
                Intent fastFoxIntent = new Intent(this, in.oku.fastfox.activities.HomeActivity.class);
                startActivity(fastFoxIntent);
                break;
            case R.id.network:
                firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                firebaseAnalytics.logEvent("network_click", null);
                onViewReady(null, null, new BrokerNetworkFragment());
                break;
            case R.id.oku_app_switch:
                // The container is made visible directly instead of through `onViewReady`, so the
                // more fragment appears without the show animation.
                fragmentContainer.setVisibility(View.VISIBLE);
                fragmentContainer.bringToFront();
                FragmentTransaction femoji = getSupportFragmentManager().beginTransaction();
                femoji.replace(R.id.fragmentContainer, new MoreFragment()).addToBackStack(null)
                        .commit();
                break;
            case R.id.xell_switch:
                firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                firebaseAnalytics.logEvent("sm_switch_xell", null);
                Intent intent = new Intent(this, XELLHomeActivity.class);
                // Brings an existing xell home screen to the front, if one is in the task, and
                // finishes this one so the two do not stay stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                this.finish();
                break;
            case R.id.aob_notification:
                firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                firebaseAnalytics.logEvent("sm_notification_click", null);
                onViewReady(null, null, new NotificationFragment());
                break;
            case R.id.aob_sfr:
                firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                firebaseAnalytics.logEvent("sm_sfr_click", null);
                showSupportDialog();
                break;
            case R.id.aob_sir:
                firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                firebaseAnalytics.logEvent("sm_invite_broker", null);
                Bundle bundle = new Bundle();
                bundle.putString("source", "m");
                onViewReady(null, bundle, new InviteContactsFragment());
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionLogger permissionLogger = new PermissionLogger();
        switch (requestCode) {
            // Codes 2 and 3 both handle contacts. A grant starts the sync task. On a denial where
            // the system would still show a rationale, the denial is logged and `onNoData` is
            // sent. Otherwise the permission counts as permanently denied: the settings dialog is
            // shown when a callback is registered, and the denial is logged with the permanent
            // flag.
            case 2, 3 -> {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionLogger.logPermission(Manifest.permission.READ_CONTACTS, "allow", false, "home");
                    new ContactSyncTask().execute();
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                            permissionLogger.logPermission(Manifest.permission.READ_CONTACTS, "deny", false, "home");
                            if (permissionCallback != null) permissionCallback.onNoData();
                        } else {
                            if (permissionCallback != null)
                                showPermissionRationale(Manifest.permission.READ_CONTACTS, getString(R.string.permission_contact), 2, false);
                            permissionLogger.logPermission(Manifest.permission.READ_CONTACTS, "deny", true, "home");
                        }
                    }
                }
            }
            // Storage grant opens the labelling tool and closes the add menu. A denial always
            // shows the dialog in its settings form (`firstRequest` false), which sends the user
            // to app settings.
            case 4 -> {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionLogger.logPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "allow", false, "home");
                    startActivity(new Intent(this, WhiteLabellingToolActivity.class));
                    overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                    openFabMenuDelayed();
                } else {
                    showPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_storage), 4, false);
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside, so the user must pick a button. "Not
     * now" reports `onNoData`. The positive button re-requests the permission when `firstRequest`
     * is true, or opens this app's details page in system settings and reports `onError`.
     */
    private void showPermissionRationale(String permission, String message, int requestCode, boolean firstRequest) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNegativeButton(getString(R.string.permission_not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (permissionCallback != null) permissionCallback.onNoData();
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.permission_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (firstRequest) {
                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{permission}, requestCode);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    if (permissionCallback != null) permissionCallback.onError();
                }
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * The fastfox drawer item is shown only to partners.
     */
    private void updateMenuVisibility() {
        Menu menu = navigationView.getMenu();
        if (!AppPrefs.isAPartnerOrNot()) {
            menu.findItem(R.id.aob_fastfox).setVisible(false);
        } else {
            menu.findItem(R.id.aob_fastfox).setVisible(true);
        }
    }

    /**
     * Shows the stored user name and loads the avatar from a URL built from the stored phone, with
     * a circle crop. A letter avatar of the name is used as both placeholder and error image. The
     * three header views route taps to `onClick`, which opens the broker profile. The method runs
     * at create time and again each time the drawer is opened from the toolbar.
     */
    void updateNavHeader() {
        View headerContent = this.navigationView.getHeaderView(0);
        ImageView profileImage = headerContent.findViewById(R.id.profileImage);
        TextView userName = headerContent.findViewById(R.id.userName);
        String phone = PrefDataHandler.getInstance().getPrefs().getString("phone", "");
        String name = PrefDataHandler.getInstance().getPrefs().getString("user_name", "");
        userName.setText(name);
        LetterAvatarDrawable avatarDrawable = LetterAvatarDrawable.ofName(name);
        GlideImageLoader.GlideWrapperBuilder requesrBuilder = new GlideImageLoader.GlideWrapperBuilder(AppUtils.buildImageUrl(phone), profileImage, this);
        requesrBuilder.setErrorPlaceholder(avatarDrawable);
        requesrBuilder.setPlaceholder(avatarDrawable);
        requesrBuilder.setScaleType(GlideImageLoader.ScaleType.CIRCLE_CROP);
        requesrBuilder.load();
        headerContent.findViewById(R.id.userName).setOnClickListener(this);
        headerContent.findViewById(R.id.userImage).setOnClickListener(this);
        headerContent.findViewById(R.id.profileImage).setOnClickListener(this);

    }

    private void setNavTitle() {
        TextView appName = this.navigationView.findViewById(R.id.app_name);
        appName.setText(getString(R.string.app_name));
    }


    /**
     * Bottom-anchored, full-width dialog with four support actions. Touching outside does not
     * close it.
     */
    private void showSupportDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.windowAnimations = R.style.DialogAnimAnimation;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.oku_support_dialog);
        Button backButton = dialog.findViewById(R.id.button5);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ListView listView = dialog.findViewById(R.id.supportListView);
        ArrayList<String> langList = new ArrayList<>();
        langList.add("Email Us");
        langList.add("Call Us");
        langList.add("Rate Us");
        langList.add("FAQ");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.oku_simple_list_item_1, R.id.language_text_view_item, langList);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items are matched by their displayed text, so renaming an entry in `langList`
                // needs the same change in this comparison chain.
                String selectValue = adapterView.getAdapter().getItem(i).toString();
                dialog.dismiss();
                if (selectValue.equalsIgnoreCase("Email Us")) {
                    SortListManager.sendEmail(HomeActivity.this, getString(R.string.email_us), getString(R.string.loading), SortListManager.buildFeedbackText());
                } else if (selectValue.equalsIgnoreCase("Call Us")) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:+910000000000"));
                    startActivity(callIntent);
                } else if (selectValue.equalsIgnoreCase("FAQ")) {
                    Intent intent = new Intent(HomeActivity.this, OkuWebView.class);
                    intent.putExtra("url", "https://help.example/faq");
                    HomeActivity.this.startActivity(intent);
                    HomeActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                } else if (selectValue.equalsIgnoreCase("Rate Us")) {
                    AppUtils.openPlayStore(HomeActivity.this);
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the four icon tabs in the order feed, short list, conversations, more, and an
     * offscreen limit of 4 keeps every page alive. The handlers that decrement counters update
     * entries 2 and 3 of the counter list through `AppState`. Since that happens here, they can
     * only run after this method.
     */
    private void setupViewPager() {

        okuPagerTab.setCounterVisible(true);
        viewPager.setOffscreenPageLimit(4);
        iconPagerAdapter = new IconTabPagerAdapter(getSupportFragmentManager(), this);
        String titles[] = new String[]{"BroEx", "Short List", "Conversations", "More"};
        iconPagerAdapter.setTitles(titles);
        String iconsNames[] = new String[]{"news_feed_selector", "short_list_selector", "chat_selector", "more_fragment_selector"};
        iconPagerAdapter.setIconNames(iconsNames);
        viewPager.setAdapter(iconPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs one analytics event per tab selection. There is no case beyond 3, which
                // matches the four titles.
                switch (position) {
                    case 0:
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                        firebaseAnalytics.logEvent("mm_feed_click", null);
                        break;
                    case 1:
                        firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                        firebaseAnalytics.logEvent("mm_shortlist_click", null);
                        break;
                    case 2:
                        firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                        firebaseAnalytics.logEvent("mm_chat_click", null);
                        break;
                    case 3:
                        firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
                        firebaseAnalytics.logEvent("mm_my_listing_click", null);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        okuPagerTab.setViewPager(viewPager);
        okuPagerTab.setTitleText(getSupportActionBar());
        counterTextList = okuPagerTab.getCounterTextList();
        AppState.headerTextView = counterTextList.get(2);
        AppState.emptyTextView = counterTextList.get(3);

    }

    @Override
    public <T> void onStart(ApiResponse<T> apiResponse) {

    }

    @Override
    public <T> void onFailure(ApiResponse<T> apiResponse) {

    }

    /**
     * Splits the contact work across threads: reading device contacts runs in the background, and
     * the server upload in `syncContacts` runs afterwards on the main thread.
     */
    class ContactSyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return syncContactsInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onContactsSynced(result);
        }

        protected Void syncContactsInBackground(Void[] unusedParams) {
            var prefs = PrefDataHandler.getInstance().getPrefs();
            // Device contacts are read again only when more than two weeks have passed since
            // `last_contact_fetch_ts`, which defaults to 0, so the first run always reads them.
            // The upload step runs either way.
            Long lastSyncAt = prefs.getLong("last_contact_fetch_ts", 0L);
            if (System.currentTimeMillis() > lastSyncAt + TimeUtils.getTwoWeeksMillis()) {
                ContactSyncer.syncContacts(HomeActivity.this);
            }
            return null;
        }

        /**
         * Called from `onPostExecute`, so it runs on the main thread. It always goes on to upload
         * any contacts still marked unsynced.
         */
        protected void onContactsSynced(Void param1Void) {
            super.onPostExecute(param1Void);
             syncContacts();
        }
    }


}
