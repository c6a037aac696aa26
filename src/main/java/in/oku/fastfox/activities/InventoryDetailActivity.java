/*
 * Loads one inventory record from the server, using the "inventory_id" intent extra, and shows its
 * fields, average rating, photo thumbnail and site visits. onCreate binds the views, installs the
 * toolbar, then either shows the offline state or sends the detail request. A "success" response
 * is parsed with Gson into an InventoryDetailEntity. Its image and visit lists are kept in fields
 * that the thumbnail and visits click handlers read later. Texts longer than 30 characters are cut
 * to two lines with a clickable "View More" link that toggles between the full text and a "View
 * Less" version, restoring from the view's tag. The title field feeds the action bar through
 * onPrepareOptionsMenu and changes when the visits fragment opens or back is pressed.
 */
package in.oku.fastfox.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import in.oku.broex.BroexApp;
import in.oku.broex.OkuSaucerProgressActivity;
import in.oku.fastfox.entity.InventoryDetailEntity;
import in.oku.fastfox.entity.InventoryDetailImageEntity;
import in.oku.fastfox.entity.SiteVisitEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import unnamed.ErrorReporter;
import unnamed.GlideImageLoader;
import com.android.volley.Request;
import unnamed.SiteVisitListFragment;

public class InventoryDetailActivity extends OkuSaucerProgressActivity {

    private RelativeLayout visitsLayout;
    private ImageView photoThumbnail;
    private FragmentManager fragmentManager;
    private TextView photoCount, visitsCount, address, bhk, furnishing, price, keyAvailability, keyDetails, ownerDetails, ownerVicinity, extraInformation, parking, powerBackup, topFloor, floorSize, flooring, constructionYear, ews, maleBachelors, femaleBachelors, businessman, family, nonVegetarian, pets;
    private ArrayList<InventoryDetailImageEntity> imageEntities;
    private ArrayList<SiteVisitEntity> visits;
    private Toolbar toolbar;
    private String addressText;
    private RatingBar ratingBar;
    /**
     * Stays 0 unless the rating string parses, so an unparsable rating keeps the previous value,
     * which is 0 on the first bind.
     */
    private float rating = 0;
    /**
     * Defaults to 0 when the launching intent carries no "inventory_id" extra.
     */
    private int inventoryId;
    /**
     * Read by onPrepareOptionsMenu; each change must be followed by invalidateOptionsMenu to reach
     * the action bar.
     */
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.applyActivityTheme(this);
        setContentView(R.layout.activity_inventory_detail);
        // Views must be bound before setupOfflineView, because the request's response handler
        // writes to visitsLayout and the text views.
        reset();
        title = getString(R.string.inventory_info);
        // Installs the toolbar as the action bar before any request, so the title and up arrow
        // exist in every state.
        setupErrorView();
        setupOfflineView();

    }

    @Override
    public void onResume() {

        super.onResume();

    }

    public void reset() {

        bindViews();

    }

    @Override
    public void retry() {

        // Re-sends the detail request with the inventoryId read in onCreate.
        setupProgressView();

    }

    private void bindEntity(InventoryDetailEntity entity) {

        address.setText(entity.getAddress());
        bhk.setText(entity.getBhk());
        furnishing.setText(entity.getFurnishing());
        price.setText(entity.getPrice());
        keyAvailability.setText(entity.getKeyAvailability());
        ownerVicinity.setText(entity.getOwnerVicinity());
        ownerDetails.setText(entity.getOwnerDetails());
        parking.setText(entity.getParking());
        powerBackup.setText(entity.getPowerBackup());
        topFloor.setText(entity.getTopFloor());
        floorSize.setText(entity.getFloorSize());
        flooring.setText(entity.getFlooring());
        constructionYear.setText(entity.getConstructionYear());
        maleBachelors.setText(entity.getMaleBachelors());
        femaleBachelors.setText(entity.getFemaleBachelors());
        businessman.setText(entity.getBusinessman());
        family.setText(entity.getFamily());
        nonVegetarian.setText(entity.getNonVegeterian());
        pets.setText(entity.getPets());
        ews.setText(entity.getEws());

        // Example: "4.5" sets the bar to 4.5; "abc" is reported and the bar shows the old value.
        if (!TextUtils.isEmpty(entity.getAverageCustomerRating())) {

            try {

                rating = Float.parseFloat(entity.getAverageCustomerRating());

            } catch (NumberFormatException e) {

                ErrorReporter.report(e);

            }

        }

        ratingBar.setRating(rating);

        photoThumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps do nothing while the image list is null or empty.
                if (imageEntities != null && imageEntities.size() > 0) {

                    Intent intent = new Intent(InventoryDetailActivity.this, InventoryImageViewActivity.class);
                    // These keys match the "image_list" and "address" extras read by
                    // InventoryImageViewActivity.
                    intent.putParcelableArrayListExtra("image_list", imageEntities);
                    intent.putExtra("address", addressText);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                }

            }

        });

        visitsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle b = new Bundle();
                b.putParcelableArrayList("customerListData", visits);
                b.putString("address", addressText);
                b.putBoolean("inventoryDetailFlag", true);
                SiteVisitListFragment siteVisitListFragment = new SiteVisitListFragment();
                siteVisitListFragment.setArguments(b);
                showFragment(siteVisitListFragment);
                // The title set here is shown through invalidateOptionsMenu; onBackPressed
                // restores the inventory title.
                title = "View Visits";
                invalidateOptionsMenu();

            }

        });

        keyDetails.setText(entity.getKeyDetails());
        extraInformation.setText(entity.getExtraInformation());

        if (imageEntities != null && imageEntities.size() > 0) {

            // Example: one image gives "1 Photo", three give "3 Photos"; the first image becomes
            // the thumbnail.
            photoCount.setText(imageEntities.size() + " " + (imageEntities.size() > 1 ? "Photos" : "Photo"));
            loadImage(photoThumbnail, imageEntities.get(0).getImageUrl());

        } else {

            photoCount.setText("0 Photos");
            // With no images, a solid background colour replaces the thumbnail.
            photoThumbnail.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.recent_image_view_bg_color)));

        }

        // Runs after setText above, because truncateToLines stores the view's current text as the
        // full text.
        collapseText(keyDetails, entity.getKeyDetails());
        collapseText(extraInformation, entity.getExtraInformation());

    }

    public void showFragment(Fragment fragment) {

        // Replacing content_frame and adding to the back stack lets the back press pop the
        // fragment instead of leaving the activity.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Enter, exit, pop-enter and pop-exit animations, in that order.
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.slide_out, R.anim.slide_in_timeline);
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    private void loadImage(ImageView imageView, String imageURL) {

        // The URL is trimmed; a placeholder shows while loading and the image cross-fades in when
        // ready.
        GlideImageLoader.GlideWrapperBuilder requestBuilder = new GlideImageLoader.GlideWrapperBuilder(imageURL.trim(), imageView, InventoryDetailActivity.this);
        requestBuilder.setPlaceholder(ContextCompat.getDrawable(InventoryDetailActivity.this, R.drawable.image_placeholder_fastfox));
        requestBuilder.setCrossFade(true);

        GlideImageLoader.ImageLoadListener loadListener = new GlideImageLoader.ImageLoadListener() {

            @Override
            public void onResourceReady(Object glideDrawable) {

            }

            @Override
            public void onLoadFailed() {

                // On failure the toast tells a missing connection apart from any other load error.
                if (!AppUtils.isNetworkAvailable(InventoryDetailActivity.this)) {

                    Toast.makeText(InventoryDetailActivity.this, getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(InventoryDetailActivity.this, getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();

                }

            }

        };

        requestBuilder.setListener(loadListener);
        requestBuilder.load();

    }

    private void collapseText(final TextView textView, String text) {

        // Null texts and texts of 30 characters or fewer are left fully shown.
        if (text != null && text.length() > 30) {

            truncateToLines(textView, 2, "View More", true);

        }

    }

    /**
     * A positive maxLines cuts the text to that many lines; any other count keeps every line and
     * appends the trailing text. The work waits for a global layout, because line positions exist
     * only after layout.
     */
    public void truncateToLines(final TextView textView, final int maxLines, final String trailingText, final boolean collapseEndOfTextView) {

        if (textView.getTag() == null) {

            // The full text is stored only when the tag is empty, so later toggles and rebinds
            // restore the first text seen.
            textView.setTag(textView.getText());

        }

        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Removed first because the setText calls below cause another layout, which would
                // otherwise re-run this listener.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int end;
                String newText;

                if (maxLines == 0 && textView.getLayout() != null) {

                    end = textView.getLayout().getLineEnd(0);
                    // Cutting trailingText.length() - 1 characters off the line end makes room for
                    // the link. Example: line end 80 and "View More" (9) keep 72 characters, then
                    // " View More".
                    newText = textView.getText().subSequence(0, end - trailingText.length() + 1) + " " + trailingText;
                    textView.setText(newText);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The text is re-parsed with Html.fromHtml and the link span is added;
                    // LinkMovementMethod lets the ClickableSpan receive taps.
                    textView.setText(linkifySpan(Html.fromHtml(textView.getText().toString()), textView, maxLines, trailingText, collapseEndOfTextView), TextView.BufferType.SPANNABLE);

                } else if (maxLines > 0 && textView.getLineCount() >= maxLines && textView.getLayout() != null) {

                    // getLineEnd(maxLines - 1) is the character offset where the last kept line
                    // ends, e.g. line index 1 for two lines.
                    end = textView.getLayout().getLineEnd(maxLines - 1);
                    newText = textView.getText().subSequence(0, end - trailingText.length() + 1) + " " + trailingText;
                    textView.setText(newText);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(linkifySpan(Html.fromHtml(textView.getText().toString()), textView, maxLines, trailingText, collapseEndOfTextView), TextView.BufferType.SPANNABLE);

                } else if (textView.getLayout() != null) {

                    // Reached when the text has fewer lines than maxLines or maxLines is negative.
                    // The whole text is kept and the trailing text is appended, giving the "View
                    // Less" state.
                    end = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                    newText = textView.getText().subSequence(0, end) + " " + trailingText;
                    textView.setText(newText);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(linkifySpan(Html.fromHtml(textView.getText().toString()), textView, end, trailingText, collapseEndOfTextView), TextView.BufferType.SPANNABLE);

                }

            }

        });

    }

    /**
     * Only the first occurrence of trailingText in the text becomes a non-underlined link. Text
     * without it is returned unchanged, and maxLines is not used here.
     */
    private SpannableStringBuilder linkifySpan(Spanned spanned, final TextView textView, final int maxLines, final String trailingText, final boolean collapseEndOfTextView) {

        final SpannableStringBuilder style;
        final String string = spanned.toString();
        style = new SpannableStringBuilder(spanned);
        final String str = trailingText;

        if (string.contains(str)) {

            style.setSpan(new LinkSpan(false) {

                @Override
                public void onClick(View widget) {

                    // True means the view is collapsed, so a tap expands it with "View Less";
                    // false collapses it again with ".. View More".
                    if (collapseEndOfTextView) {

                        textView.setLayoutParams(textView.getLayoutParams());
                        // The view currently holds truncated text, so the full text is taken back
                        // from the tag before truncating again.
                        textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                        textView.invalidate();
                        truncateToLines(textView, -1, "View Less", false);

                    } else {

                        textView.setLayoutParams(textView.getLayoutParams());
                        textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                        textView.invalidate();
                        truncateToLines(textView, 2, ".. View More", true);

                    }

                }

            }, string.indexOf(str), string.indexOf(str) + str.length(), 0);

        }

        return style;

    }

    private void setupErrorView() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.inventory_info);

    }

    /**
     * Clickable span drawn in the primary colour with per-instance underlining; its empty onClick
     * is overridden where it is created.
     */
    public class LinkSpan extends ClickableSpan {

        private boolean underlined = true;

        public LinkSpan(boolean underlined) {

            this.underlined = underlined;

        }

        @Override
        public void updateDrawState(TextPaint ds) {

            ds.setUnderlineText(underlined);
            ds.setColor(getResources().getColor(R.color.colorPrimary));

        }

        @Override
        public void onClick(View view) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes through onBackPressed so the title reset and the exit animation also
        // apply.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        getSupportActionBar().setTitle(title);
        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onBackPressed() {

        // The title is reset before popping, so leaving the visits fragment shows the inventory
        // title again; with no fragment on the stack the activity finishes.
        title = getString(R.string.inventory_info);
        invalidateOptionsMenu();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in_timeline);

    }

    @Override
    public void bindViews() {

        // The parent's views are bound first; the fields below serve bindEntity and the response
        // handler.
        super.bindViews();
        visitsLayout = findViewById(R.id.visits_layout);
        address = findViewById(R.id.address_text);
        visitsCount = findViewById(R.id.visits_count);
        bhk = findViewById(R.id.bhk);
        furnishing = findViewById(R.id.furnishing);
        price = findViewById(R.id.price);
        keyAvailability = findViewById(R.id.key_availability);
        keyDetails = findViewById(R.id.key_details);
        ownerDetails = findViewById(R.id.owner_details);
        ownerVicinity = findViewById(R.id.owner_vicinity);
        extraInformation = findViewById(R.id.extra_information);
        parking = findViewById(R.id.parking_facility);
        powerBackup = findViewById(R.id.power_backup);
        topFloor = findViewById(R.id.top_floor);
        floorSize = findViewById(R.id.floor_size);
        flooring = findViewById(R.id.flooring);
        constructionYear = findViewById(R.id.construction_year);
        ews = findViewById(R.id.ews);
        maleBachelors = findViewById(R.id.male_bachelors);
        femaleBachelors = findViewById(R.id.female_bachelors);
        businessman = findViewById(R.id.businessman);
        family = findViewById(R.id.family);
        nonVegetarian = findViewById(R.id.non_vegeterian);
        pets = findViewById(R.id.pets);
        photoCount = findViewById(R.id.photo_count);
        ratingBar = findViewById(R.id.average_customer_rating);
        photoThumbnail = findViewById(R.id.photo_thumbnail);

    }

    private void setupOfflineView() {

        // A missing extra gives 0, and the request is still sent with that id.
        inventoryId = getIntent().getIntExtra("inventory_id", 0);

        if (!AppUtils.isNetworkAvailable(InventoryDetailActivity.this)) {

            showOffline();

        } else {

            setupProgressView();

        }

    }

    private void setupProgressView() {

        // The auth parameters object from BroexApp is extended with inventory_id to form the
        // request body.
        JSONObject jo = BroexApp.getAuthParams();

        try {

            jo.put("inventory_id", inventoryId);
            ApiRequestSender apiRequestSender = new ApiRequestSender(this);

            apiRequestSender.sendRequest("/secondary/broex/fastfox/inventory/detail/v1", jo, null,
                    "/secondary/broex/fastfox/inventory/detail/v1", Request.Priority.HIGH, "default", new ApiCallback() {
                        @Override
                        public <T> void onStart(ApiResponse<T> response) {

                            showLoading();

                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> response) {

                            try {

                                // Loading ends before the status is checked, so every parsed
                                // response leaves the loading state.
                                showCompleted();
                                JSONObject jo = new JSONObject(response.getResponseBody());

                                // "success" binds the entity and "fail" shows the error state with
                                // the server message. Any other status leaves the completed view
                                // with nothing bound; parse errors are reported and show the error
                                // state.
                                if (jo.getString("status").equals("success")) {

                                    JSONObject resp = jo.getJSONObject("resp");
                                    InventoryDetailEntity entity = new Gson().fromJson(resp.toString(), InventoryDetailEntity.class);
                                    imageEntities = entity.getImageEntities();
                                    visits = entity.getVisits();

                                    // The visits row is hidden when the list is null or empty, so
                                    // its click handler can only run when there are visits.
                                    if (visits != null && visits.size() > 0) {

                                        visitsLayout.setVisibility(View.VISIBLE);

                                    } else {

                                        visitsLayout.setVisibility(View.GONE);

                                    }

                                    // Saved before bindEntity because the thumbnail and visits
                                    // click handlers pass addressText on.
                                    addressText = entity.getAddress();
                                    bindEntity(entity);

                                } else if (jo.getString("status").equals("fail")) {

                                    showError();

                                    // On failure, "resp" holds a message string; empty messages
                                    // show no snackbar.
                                    showSnackbar(jo.getString("resp"));

                                }

                            } catch (Exception e) {

                                e.printStackTrace();
                                ErrorReporter.report(e);
                                showError();

                            }

                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {

                            showError();

                        }

                    });

        } catch (JSONException e) {

            // Only the put of inventory_id can throw here; it is reported and shows the error
            // state.
            e.printStackTrace();
            ErrorReporter.report(e);
            showError();

        }

    }

    @Override
    public void showLoading() {

        super.showLoading();

        // The inherited progressView may be null, so its gradient is only recoloured when present.
        if (null != super.progressView) {

            super.progressView.setGradientColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.bodyText1));

        }

    }

    @Override
    public void showCompleted() {

        super.showCompleted();

        if (null != super.progressView) {

            super.progressView.setGradientColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.bodyText1));

        }

    }

    @Override
    public void showError() {

        super.showError();

        super.retryButton.setBackground(getResources().getDrawable(R.drawable.outline_button));

    }

    @Override
    public void showOffline() {

        super.showOffline();

        super.offlineRetryButton.setBackground(getResources().getDrawable(R.drawable.outline_button));
        super.wirelessSettingsView.setTextColor(getResources().getColor(R.color.colorPrimary));

    }

    private void showSnackbar(String message) {

        if (!TextUtils.isEmpty(message)) {

            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
            snackbar.show();

        }

    }

}
