/*
 * Activity that shows either another broker's page or the signed-in user's own profile, chosen in
 * onCreate by comparing the intent's "user_id" with the stored one. Broker mode builds three list
 * tabs and fills the header from intent extras; profile mode shows a single visiting-card page and
 * fills the header from prefs. Both modes then call loadUserDetail, whose answer reaches
 * onResponse, which then calls populateUserDetail to set the name, avatar and rating. The mode and
 * user id live in static BaseFragment fields shared with the fragments, so onResume writes them
 * back from this instance. Sliding panels opened by onViewReady are closed one at a time by
 * onBackPressed before the activity itself finishes.
 */
package in.oku.broex;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import in.oku.UIcomponent.OkuPagerTab;
import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.entity.ChatEntity;
import in.oku.events.ProfileImageEvent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.AppPrefs;
import unnamed.AppUtils;
import unnamed.AnimationHelper;
import unnamed.AreaOfOperationFragment;
import unnamed.AssociationListFragment;
import unnamed.BaseFragment;
import unnamed.ErrorReporter;
import unnamed.ImageCacheManager;
import unnamed.LetterAvatarDrawable;
import unnamed.MessageFactory;
import unnamed.PrefDataHandler;
import unnamed.BrokerPropertyListFragment;
import com.android.volley.Request;
import unnamed.VolleyRequestManager;
import unnamed.AppState;
import com.squareup.otto.Subscribe;
import unnamed.TabPagerAdapter;
import unnamed.TimeUtils;
import unnamed.VisitingCardFragment;
import unnamed.ViewCreatedListener;

public class OkuBrokerPage extends OkuAppCompatActivity implements
		ViewCreatedListener, ApiCallback {

	/**
	 * Header avatar; tapping it opens a full-size image dialog.
	 */
	private OkuRoundNetworkImage avatarImage;
	/**
	 * Overlay panels that onBackPressed checks in the order third, second, first, so the topmost
	 * one closes first.
	 */
	private LinearLayout firstLayout, secondLayout, thirdLayout;
	private TabPagerAdapter adapter;
	private ViewPager viewPager;
	private OkuPagerTab pagerTab;
	/**
	 * phoneNumber stays null until onResponse reads "phone"; userName starts from the "USER_NAME"
	 * extra and is replaced by the response's "name".
	 */
	private String phoneNumber, userId, userName;
	private ProgressBar progressBar;
	private String sourceScreen = "brokerPage";
	/**
	 * Instance copy of the mode, because BaseFragment.isProfile is static and another page
	 * instance can overwrite it; onResume restores it.
	 */
	private boolean profileMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brokerpage);

		// Must stay paired with the unregister in onDestroy; the @Subscribe methods below receive
		// events only while registered.
		BroexApp.eventBus.register(this);

		setupToolbar();

		firstLayout = (LinearLayout) findViewById(R.id.firstfrag);
		secondLayout = (LinearLayout) findViewById(R.id.secondfrag);
		thirdLayout = (LinearLayout) findViewById(R.id.imagefrag);
		progressBar = (ProgressBar) findViewById(R.id.brokerPageLoadingPb);
		pagerTab = (OkuPagerTab) findViewById(R.id.user_tabs);

        // Signed-in user's id, "" when nothing is stored.
        String unique_id = PrefDataHandler.getInstance().getPrefs().getString("user_id","");
		// getExtras() returns null for an intent without extras, so this page must be started with
		// at least one extra.
		userId = this.getIntent().getExtras().getString("user_id");
		this.getIntent().getExtras().getString("source");
		userName = this.getIntent().getExtras().getString("USER_NAME");
		avatarImage = (OkuRoundNetworkImage) findViewById(R.id.brokerPageProfileAvatar);

        // Broker mode only for a non-null id that differs from the signed-in id; a missing id or
        // the user's own id falls through to profile mode.
        if(userId != null && !userId.equals(unique_id))
        {
            // Setup continues after launching the no-network screen, so the tabs are still built.
            if(!AppUtils.isNetworkAvailable(this))
				NoInternetActivity.launch(this);

			configureToolbarScroll();
			// broker page
			BaseFragment.user_id = userId;
			BaseFragment.isProfile = false;
			profileMode = false;
            // Shows the intent's data at once so the header isn't empty while the detail request
            // runs; populateUserDetail overwrites it later.
            showUserInfoFromIntent();
			loadUserDetail(userId);
			adapter = new TabPagerAdapter(getSupportFragmentManager(), this);
			String[] titles = {"Requirement", "Inventory","Association"};
			adapter.setTitles(titles);
			// Both list tabs use the same class and differ only by the "mtype" argument.
			BrokerPropertyListFragment reqListFragment = new BrokerPropertyListFragment();
			Bundle arguments = new Bundle();
			arguments.putString("mtype", "requirement");
			reqListFragment.setArguments(arguments);
			BrokerPropertyListFragment invFragment = new BrokerPropertyListFragment();
			Bundle argumentsi = new Bundle();
			argumentsi.putString("mtype", "inventory");
			invFragment.setArguments(argumentsi);
			AssociationListFragment associationFragment = new AssociationListFragment();
			Bundle associationBundle= new Bundle();
			associationBundle.putString("userId", userId);
			associationFragment.setArguments(associationBundle);
			Fragment[] fragments = {reqListFragment, invFragment,associationFragment};
			adapter.setFragments(fragments);
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			// The limit of 4 exceeds the three pages, so ViewPager keeps every tab alive instead
			// of recreating it when swiping.
			viewPager.setOffscreenPageLimit(4);
			viewPager.setAdapter(adapter);
			pagerTab.setTextSize(14);
			pagerTab.setViewPager(viewPager);
			pagerTab.setIndicatorColor(getResources().getColor(R.color.brex_green_color));
			// The "pageNumber" extra picks the first tab shown (default 0; 2 opens Association).
			viewPager.setCurrentItem(getIntent().getExtras().getInt("pageNumber", 0));

             //for profile
		} else {
			BaseFragment.isProfile = true;
			profileMode = true;
            showOwnProfileHeader();
			// Profile mode always uses the stored id, whatever the intent carried.
			userId = PrefDataHandler.getInstance().getPrefs().getString("user_id", "");
			BaseFragment.user_id = userId;
			loadUserDetail(userId);
			((LinearLayout) findViewById(R.id.datalayout)).setVisibility(View.GONE);
			// Own avatar comes from a local bitmap; only broker mode loads it from the server in
			// populateUserDetail.
			avatarImage.setLocalImageBitmap(AppUtils
					.loadProfileBitmap(this));
			adapter = new TabPagerAdapter(getSupportFragmentManager(), this);
			String[] iconnames = {"ic_round_link"};
			adapter.setIconNames(iconnames);
			Fragment[] fragments = {new VisitingCardFragment()};
			adapter.setFragments(fragments);
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			viewPager.setAdapter(adapter);
			pagerTab.setViewPager(viewPager);
			// With a single page the tab strip is hidden.
			pagerTab.setVisibility(View.GONE);
		}

		avatarImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Drawable avatar;
				// A BitmapDrawable means a real picture is already loaded, so the dialog reuses it
				// as placeholder and error image; otherwise it uses a letter avatar built from
				// userName.
				if (avatarImage.getDrawable() instanceof BitmapDrawable) {
					avatar = avatarImage.getDrawable();
				} else {
					avatar = LetterAvatarDrawable.ofName(userName);
				}

				Dialog builder = new Dialog(OkuBrokerPage.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				// Colour int 0 is fully transparent, so only the dialog layout is drawn.
				builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				builder.setContentView(R.layout.image_dialog_view);
				OkuRoundNetworkImage profileImage = (OkuRoundNetworkImage)builder.findViewById(R.id.brexFullSizeImage);
				profileImage.setDefaultImageResId(avatar);
				// Uses getUncachedImageLoader, whereas the header uses getCachedImageLoader.
				profileImage.setImageUrl(getResources().getString(R.string.server_to_view_image) + AppUtils.buildDpImagePath(userId), ImageCacheManager.getInstance().getUncachedImageLoader(OkuBrokerPage.this));
				profileImage.setErrorImageResId(avatar);
				builder.show();
			}
		});

	}

	/**
	 * Called only in broker mode.
	 */
	private void configureToolbarScroll() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
		// scroll | enterAlways
		params.setScrollFlags(5);

	}

	// inflate toolbar for broker page, setting title color
	private void setupToolbar() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.myPropertyToolbar);
		// Must run before any setActionBarTitle call, because getSupportActionBar() returns null
		// until a toolbar is set; onCreate calls this first.
		setSupportActionBar(toolbar);
		// Blank until showUserInfoFromIntent or populateUserDetail supplies a title.
		getSupportActionBar().setTitle("");
		toolbar.setTitleTextColor(getResources().getColor(R.color.brex_white));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

	}

	private void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	// API request to fetch user details
	private void loadUserDetail(String id) {
		// Without a network nothing is sent and no callback follows; the "retryClick" event can
		// re-send.
		if(AppUtils.isNetworkAvailable(this)){
			// Auth params form the base body, and "user_id" is added to them.
			JSONObject reqParams = BroexApp.getAuthParams();
			try {
				reqParams.put("user_id", id);
				// The request tag equals the path. onResponse matches on this tag and onDestroy
				// cancels by it, so all three strings must stay identical.
				new ApiRequestSender(this).sendRequest("/user/getdetail/new", reqParams, null, "/user/getdetail/new",  Request.Priority.IMMEDIATE, "default", this);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorReporter.report(e);
			}
		}
	}

	// retreiving fragment reference to update the profile data
	public void updateInfoFragment(String userCompany, String useremail, String userCity, String areaOfOperations) {
		// Valid only in own-profile mode, where page 0 is the VisitingCardFragment. In broker
		// mode, page 0 is a BrokerPropertyListFragment and the cast would throw.
		VisitingCardFragment frag =  (VisitingCardFragment)adapter.getItem(0);
		// onResponse calls this only when isProfile is true, which keeps the cast valid.
		frag.setCardDetails(userCompany, useremail, userCity, areaOfOperations);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_broker_page, menu);
		// Reads the static flag, so the operations-area item is shown only on the own profile.
		if (!BaseFragment.isProfile) {
			menu.findItem(R.id.menuMyOperationsArea).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();
				return true;

			case R.id.menuMyOperationsArea:
				// Opens AreaOfOperationFragment in the sliding first panel, anchored on the item's
				// action view.
				onViewReady(item.getActionView(), null, new AreaOfOperationFragment());
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onBackPressed() { // controlling back press behaviour
		// Each press closes one visible panel, topmost first; only when all are hidden does the
		// activity finish.
		if (thirdLayout.getVisibility() == View.VISIBLE) {
			AnimationHelper.hideViewAnimated(this, true, thirdLayout);
		} else if (secondLayout.getVisibility() == View.VISIBLE) {
			final Fragment fragment = getSupportFragmentManager()
					.findFragmentByTag("secondFrag");
			AnimationHelper.hideFragmentAnimated(this,
					getSupportFragmentManager(), fragment, secondLayout);

		} else if (firstLayout.getVisibility() == View.VISIBLE) {
			// On the own profile, closing the first panel re-fetches details so onResponse
			// rewrites the prefs and the visiting card.
			if (BaseFragment.isProfile) {
				loadUserDetail(userId);
			}
			AnimationHelper.hideViewAnimated(this, true, firstLayout);
			// A null name with INCLUSIVE pops every entry added by onViewReady in one go.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		} else {
			// Returns RESULT_OK to the caller before finishing.
			setResult(RESULT_OK);
			super.onBackPressed();
			overridePendingTransition(R.anim.hold,
					R.anim.slide_out_left_complete);

		}

	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onViewReady(View anchorArea, Bundle arguments,BaseFragment fragment) {
		// set sliding frame visibility here only
		firstLayout.bringToFront();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Each call adds one back-stack entry; onBackPressed clears them all together.
		transaction.addToBackStack(null);
		if (arguments != null)
			fragment.setArguments(arguments);
		// Replaces whatever the panel held, so a second call swaps the fragment in place.
		transaction.replace(R.id.firstfrag, fragment, "firstfrag");
		transaction.commit();
		// Animates in only when hidden; an open panel just receives the new fragment.
		if (firstLayout.getVisibility() == View.GONE) {
			AnimationHelper.showViewAnimated(anchorArea,this, firstLayout);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the shared statics, which another instance of this page may have changed while
		// this one was paused.
		BaseFragment.user_id = userId;
		BaseFragment.isProfile = profileMode;
	}

	@Subscribe
	public void getMessage(ProfileImageEvent event) {
		// Refreshes the header from the photo path carried by the event.
		avatarImage.setLocalImageBitmap(event.getPhotoPath());
	}

    @Subscribe
    public void onRetryClick(String tag){
        if("retryClick".equals(tag)){
            loadUserDetail(userId);
        }
    }

	@Subscribe
	public void getMessage(String event) {
		if (event.equals("cancelClick")) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels by the same tag loadUserDetail sends with.
		VolleyRequestManager.getInstance(this).cancelRequests("/user/getdetail/new");
		BroexApp.eventBus.unregister(this);
	}

	/**
	 * Any missing key in the outer try aborts the remaining setters; values already set stay.
	 */
	private void populateUserDetail(JSONObject userdetail) {
		try {
			// A missing "name" throws at once, so nothing else is updated.
			userName = userdetail.getString("name");
			LetterAvatarDrawable letterAvatarDrawable = LetterAvatarDrawable.ofName(userName);
			// The network avatar is loaded only in broker mode; the own profile keeps its local
			// bitmap.
			if (!BaseFragment.isProfile) {
				avatarImage.setDefaultImageResId(letterAvatarDrawable);
				avatarImage.setImageUrl(getResources().getString(R.string.server_to_view_image) + AppUtils.buildDpImagePath(userId), ImageCacheManager.getInstance().getCachedImageLoader(this));
				avatarImage.setErrorImageResId(letterAvatarDrawable);
			}
			// Inner try, so a bad rating still lets name, recognitions and city be filled below.
			try {
				if (BaseFragment.isProfile) {
					setActionBarTitle("My Profile");
					// A rating of "-1" parses to -1.0f, which setRatingAction treats as unrated.
					float userRating = Float.parseFloat(userdetail.getString("rating"));
					setRatingAction(userRating);
				} else {
					setActionBarTitle(userName);
					((LinearLayout) findViewById(R.id.datalayout)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.button_call))
							.setOnClickListener(callClickListener);
					((TextView) findViewById(R.id.button_chat))
							.setOnClickListener(chatClickListener);

					// "-1" hides the bar; any other value is parsed, e.g. "3.5" shows three and a
					// half stars.
					if(!"-1".equals(userdetail.getString("rating"))) {
                        ((RatingBar) findViewById(R.id.userProfileRating)).setVisibility(View.VISIBLE);
                        ((RatingBar) findViewById(R.id.userProfileRating))
                                .setRating(Float.parseFloat(userdetail.getString("rating")));
                    } else {
                        ((RatingBar) findViewById(R.id.userProfileRating)).setVisibility(View.GONE);
                    }


				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			((TextView) findViewById(R.id.myPropertyTitle)).setText(userName);
			((TextView) findViewById(R.id.recognize_count_profile))
					.setText(userdetail.getString("recognised_by") + " Recognitions");
			((TextView) findViewById(R.id.tv_profile_city)).setText(userdetail.getString("city"));
			// Reads "userRating", a different key from "rating"; if it is missing, the views above
			// are already set when the outer catch runs.
			AppPrefs.setUserRating(Float.parseFloat(userdetail
							.getString("userRating")));

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setRatingAction(float userRating) {
		try {
			// The exact float compare works because parseFloat("-1") yields exactly -1.0f.
			if(userRating == -1) {
				((RatingBar) findViewById(R.id.userProfileRating)).setVisibility(View.GONE);

				((TextView) findViewById(R.id.tvProfileRating)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.rating_userProfile)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.rating_userProfile)).setTag("getRated");
				SpannableString ss = new SpannableString("Get Rated");
				// 9 is the length of "Get Rated", so the whole label is underlined.
				ss.setSpan(new UnderlineSpan(), 0, 9, 0);
				((Button) findViewById(R.id.rating_userProfile)).setText(ss);
				((Button) findViewById(R.id.rating_userProfile)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getApplicationContext(), GetRatedActivity.class);
						startActivity(intent);
					}
				});
			} else {
				((TextView) findViewById(R.id.tvProfileRating)).setVisibility(View.GONE);

				((RatingBar) findViewById(R.id.userProfileRating)).setVisibility(View.VISIBLE);
				((RatingBar) findViewById(R.id.userProfileRating)).setRating(userRating);

				((Button) findViewById(R.id.rating_userProfile)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.rating_userProfile)).setTag("improveRating");
				SpannableString ss = new SpannableString("Improve Rating");
				// 14 is the length of "Improve Rating".
				ss.setSpan(new UnderlineSpan(), 0, 14, 0);
				((Button) findViewById(R.id.rating_userProfile)).setText(ss);
				((Button) findViewById(R.id.rating_userProfile)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getApplicationContext(), ImproveRatingActivity.class);
						startActivity(intent);
					}
				});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Attached to the call button only in broker-mode populateUserDetail, which runs after
	 * onResponse has set phoneNumber.
	 */
	private OnClickListener callClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("sourceScreen", sourceScreen);
			bundle.putString("api_name", "/v1/logCall");
			// Logs the call through MessageFactory before opening the dialer.
			MessageFactory.sendCall(OkuBrokerPage.this, phoneNumber, "Out Call", bundle,"", "", "");

			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			// The "+" is prepended here, so phoneNumber is used without a leading plus;
			// ACTION_DIAL only opens the dialer with the number filled in.
			callIntent.setData(Uri.parse("tel:+" + phoneNumber));
			startActivity(callIntent);
		}
	};

	private OnClickListener chatClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ChatEntity entity = new ChatEntity();
			entity.setUserId(userId);
			entity.setUserName(userName);
			// The entry is stamped with the current time and zero unread messages.
			entity.setChatTimestamp(TimeUtils.now());
			entity.setUnRead(0);
			Bundle b = new Bundle();
			b.putString("source", "brokerPage");
			b.putParcelable("entity", entity);
			// "initial" is added only when the suggestion list exists and lacks this user; a null
			// list omits it.
			if (AppState.citySuggestions != null
					&& !AppState.citySuggestions.contains(userId))
				b.putBoolean("initial", true);
			Intent intent = new Intent(OkuBrokerPage.this,
					OkuMessageActivity.class);
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left_complete, R.anim.no_animation);
		}
	};

	private void showUserInfoFromIntent() {

		// Intent extras already hold header data, so the spinner is hidden without waiting.
		progressBar.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.datalayout)).setVisibility(View.VISIBLE);

		String userNameIntent = getIntent().getStringExtra("USER_NAME");
		// A missing count shows "0 Recognitions".
		int recognisedByIntent = getIntent().getIntExtra("RECOGNIZED_BY", 0);
		String userCityIntent = getIntent().getStringExtra("USER_CITY");
		String userRatingIntent = getIntent().getStringExtra("USER_RATING");

		setActionBarTitle(userNameIntent);
		((TextView) findViewById(R.id.myPropertyTitle)).setText(userNameIntent);
		((TextView) findViewById(R.id.recognize_count_profile))
				.setText(recognisedByIntent + " Recognitions");
		((TextView) findViewById(R.id.tv_profile_city)).setText(userCityIntent);
		// A null or "-1" rating hides the bar; anything else is parsed as a float.
		if (userRatingIntent!= null && !"-1".equals(userRatingIntent)) {
            ((RatingBar) findViewById(R.id.userProfileRating)).setVisibility(View.VISIBLE);
            ((RatingBar) findViewById(R.id.userProfileRating))
                    .setRating(Float.parseFloat(userRatingIntent));
        } else {
            ((RatingBar) findViewById(R.id.userProfileRating)).setVisibility(View.GONE);
        }
	}

	public void setCurrentPage(int index) {
		// Smooth scroll; ViewPager clamps an out-of-range index to the first or last page (three
		// pages in broker mode, one in profile).
		viewPager.setCurrentItem(index, true);
	}

	@Override
	public <T> void onStart(ApiResponse<T> reponse) {

	}

    private void showOwnProfileHeader() {

        // Own name comes from the "user_name" pref ("" if unset); the title is set later to "My
        // Profile".
        progressBar.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.datalayout)).setVisibility(View.VISIBLE);

        String userNameProfile = PrefDataHandler.getInstance().getPrefs().getString("user_name", "");

        ((TextView) findViewById(R.id.myPropertyTitle)).setText(userNameProfile);
    }

	@Override
	public <T> void onResponse(ApiResponse<T> reponse) {
		try {
			// The body is parsed before the tag is checked, so a non-JSON body goes to the outer
			// catch and is reported.
			JSONObject jsonObj = new JSONObject(reponse.getResponseBody());
			String requestType = (String) reponse.getTag();

			// Only the detail request is handled; other tags are ignored.
			if ("/user/getdetail/new".equals(requestType)) {
				JSONObject respData = new JSONObject();

				// Reloads the local bitmap in both modes; in broker mode populateUserDetail then
				// sets the network image over it.
				avatarImage.setLocalImageBitmap(AppUtils
						.loadProfileBitmap(this));
				// Hidden before the status check, so a failed status also clears the spinner.
				progressBar.setVisibility(View.GONE);
				String status = jsonObj.getString("status");
				// A non-"success" status returns before populateUserDetail, so the header keeps
				// the data shown in onCreate.
				if (!status.equals("success"))
					return;
				else
					respData = jsonObj.getJSONObject("resp");

				// A missing "phone" throws to the outer catch and skips everything below,
				// including populateUserDetail.
				phoneNumber = respData.getString("phone");
				try {

					// Own profile: each field is written and committed to prefs separately;
					// "areaOfOperations" is stored as the JSON array's text.
					if (BaseFragment.isProfile) {
						String name = respData.getString("name");
						PrefDataHandler.getInstance().getEditor()
								.putString("user_name", name).commit();

						String city = respData.getString("city");
						PrefDataHandler.getInstance().getEditor()
								.putString("city", city).commit();

						String company = respData.getString("company");
						PrefDataHandler.getInstance().getEditor()
								.putString("company", company).commit();

						String email = respData.getString("email");

						PrefDataHandler.getInstance().getEditor()
								.putString("email", email).commit();

						String areaOfOperation = respData.getJSONArray(
								"selectedProjects").toString();
						PrefDataHandler.getInstance().getEditor()
								.putString("areaOfOperations", areaOfOperation)
								.commit();

						((TextView) findViewById(R.id.myPropertyTitle))
								.setText(respData.getString("name"));

						// Refreshes page 0, which in profile mode is the VisitingCardFragment.
						updateInfoFragment(respData.getString("company"),
								respData.getString("email"),
								respData.getString("city"),
								respData.getJSONArray("selectedProjects")
										.toString());
					} else {
						((LinearLayout) findViewById(R.id.unimap_layout))
								.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.unimap_title))
								.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.unimap_city))
								.setText(respData.getString("city"));

						// Suffix by degree: 1 gives "1st", 2 "2nd", 3 "3rd", 4 or more "th" (12
						// gives "12th"); 0 or less hides the title, and a non-numeric degree
						// throws and leaves the title visible.
						if (1 == Integer
								.parseInt(respData.getString("degree"))) {
							((TextView) findViewById(R.id.unimap_title))
									.setText(respData.getString("degree")
											+ "st");
						} else if (2 == Integer
								.parseInt(respData.getString("degree"))) {
							((TextView) findViewById(R.id.unimap_title))
									.setText(respData.getString("degree")
											+ "nd");
						} else if (3 == Integer
								.parseInt(respData.getString("degree"))) {
							((TextView) findViewById(R.id.unimap_title))
									.setText(respData.getString("degree")
											+ "rd");
						} else if (4 <= Integer
								.parseInt(respData.getString("degree"))) {
							((TextView) findViewById(R.id.unimap_title))
									.setText(respData.getString("degree")
											+ "th");
						} else {
							((TextView) findViewById(R.id.unimap_title))
									.setVisibility(View.GONE);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				populateUserDetail(respData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.report(e);
		}

	}

	@Override
	public <T> void onFailure(ApiResponse<T> reponse) {

	}
}
