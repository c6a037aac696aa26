/*
 * Dashboard screen: on creation it logs the visit with the server, binds the card and counter
 * views, sets up the toolbar, then loads the dashboard figures or shows the offline state. The
 * dashboard response is copied into String fields that setupProgressView writes into the counters,
 * and pbrm_did is kept for the call button's dialer intent. The cards open other activities, and
 * the complaint button opens a bottom sheet once audio and storage permissions are granted,
 * requesting them otherwise. A "refresh_dashboard" string posted on the app event bus, or the
 * retry action, reloads the figures; onDestroy unregisters from the bus and cancels the dashboard
 * request.
 */
package in.oku.fastfox.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;

import in.oku.broex.BroexApp;
import in.oku.broex.OkuSaucerProgressActivity;

import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import unnamed.ErrorReporter;
import unnamed.PropertyUtils;
import unnamed.RaiseComplaintBottomSheet;
import com.android.volley.Request;
import unnamed.VolleyRequestManager;
import com.squareup.otto.Subscribe;

public class HomeActivity extends OkuSaucerProgressActivity {

    private Toolbar toolbar;

    /**
     * The four counter cards are sized square by setCardSize; each card opens its own list screen.
     */
    private CardView inventoryCard, uptimeCard, upcomingCard, shiftingCard, customersCard, doneDealsCard;
    private Button complaintButton, callButton;

    private TextView invCountText, uptimeText, upcomingText, shiftingText;


    /**
     * Latest dashboard values as received; they stay null until the first successful dashboard
     * response.
     */
    private String invCount, uptime, uptimeColor, upcomingCount, shiftingDueCount, pbrmDid;

    /**
     * Request code for the permission request; onRequestPermissionsResult only acts on results
     * that carry it.
     */
    private final int REQUEST_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyActivityTheme(this);
        setContentView(R.layout.activity_home);
        // Registering lets notifyServer receive bus events; onDestroy undoes this.
        BroexApp.eventBus.register(this);
        // setupErrorView only sends the activity log request and touches no views, so it can run
        // before reset binds them.
        setupErrorView();
        reset();
        loadSuggestion();
        // startSuggestionRotation reads the card and button fields, so it has to follow reset.
        startSuggestionRotation();
    }

    /*
     * logs the app activity with the server
     * */
    private void setupErrorView() {
        JSONObject params = BroexApp.getAuthParams();
        ApiRequestSender apiRequestSender = new ApiRequestSender(this);
        // All three callbacks are empty, so neither the result nor a failure of the log call
        // changes the screen.
        apiRequestSender.sendRequest("/secondary/broex/fastfox/log_activity/v1", params, null, "/secondary/broex/fastfox/log_activity/v1", Request.Priority.HIGH, "default", new ApiCallback() {
            @Override
            public <T> void onStart(ApiResponse<T> response) {

            }

            @Override
            public <T> void onResponse(ApiResponse<T> response) {
            }

            @Override
            public <T> void onFailure(ApiResponse<T> response) {

            }
        });
    }

    /**
     * The bus delivers posted Strings here; only the exact "refresh_dashboard" value triggers a
     * reload.
     */
    @Subscribe
    public void notifyServer(String data) {
        if (!TextUtils.isEmpty(data) && "refresh_dashboard".equals(data)) {
            setupOfflineView();
        }
    }

    @Override
    public void retry() {
        setupOfflineView();
    }

    public void reset() {
        bindViews();
    }

    /**
     * Fetches the dashboard figures at IMMEDIATE priority. A status other than "success" shows the
     * server's resp text in a snackbar and the error view; an exception while parsing or filling
     * the views, or a transport failure, shows the error view only.
     */
    private void setupOfflineView() {


        JSONObject params = BroexApp.getAuthParams();

        try {


            ApiRequestSender apiRequestSender = new ApiRequestSender(this);
            apiRequestSender.sendRequest("/secondary/broex/fastfox/dashboard/v1", params, null, "/secondary/broex/fastfox/dashboard/v1", Request.Priority.IMMEDIATE, "default", new ApiCallback() {
                @Override
                public <T> void onStart(ApiResponse<T> t) {
                    showLoading();
                }

                @Override
                public <T> void onResponse(ApiResponse<T> response) {
                    try {
                        JSONObject resp = new JSONObject(response.getResponseBody());
                        // The completed state is set before the status check; a non-success status
                        // then switches to the error state.
                        showCompleted();
                        if (resp.getString("status").equals("success")) {
                            JSONObject data = resp.getJSONObject("resp");

                            // Each getString throws for a missing key, landing in the catch before
                            // setupProgressView, so the counters keep their previous text.
                            invCount = data.getString("inv_count");
                            uptime = data.getString("uptime");
                            uptimeColor = data.getString("uptime_color");
                            upcomingCount = data.getString("upcoming_count");
                            shiftingDueCount = data.getString("shifting_due_count");
                            pbrmDid = data.getString("pbrm_did");

                            setupProgressView();


                        } else {
                            showSnackbar(resp.getString("resp"));
                            showError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.report(e);
                        showError();
                    }
                }

                @Override
                public <T> void onFailure(ApiResponse<T> t) {
                    showError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            showError();
        }

    }

    /**
     * Relies on bindViews having cached the counter views.
     */
    private void setupProgressView() {
        invCountText.setText(invCount);
        uptimeText.setText(uptime);
        // Color.parseColor throws IllegalArgumentException for an unparseable value. Because this
        // runs inside the try in onResponse, that ends in the error view. The "#RRGGBB" form is
        // accepted, e.g. "#4CAF50".
        uptimeText.setTextColor(Color.parseColor(uptimeColor));
        upcomingText.setText(upcomingCount);
        shiftingText.setText(shiftingDueCount);
    }

    /**
     * Installs the toolbar as the action bar with the logo and an empty title; the up arrow it
     * shows is handled in onOptionsItemSelected by going back.
     */
    private void loadSuggestion() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setIcon(R.drawable.ic_logo);
        ab.setTitle("");
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Calls the base first, then caches the dashboard views; every later use of these fields
     * depends on this having run.
     */
    @Override
    public void bindViews() {
        super.bindViews();
        inventoryCard = findViewById(R.id.inventory_card);
        uptimeCard = findViewById(R.id.uptime_card);
        upcomingCard = findViewById(R.id.upcoming_card);
        shiftingCard = findViewById(R.id.shifting_card);
        customersCard = findViewById(R.id.customers_card);
        doneDealsCard = findViewById(R.id.done_deals_card);
        complaintButton = findViewById(R.id.complaint_btn);
        callButton = findViewById(R.id.call_btn);


        invCountText = findViewById(R.id.inventory_count);
        uptimeText = findViewById(R.id.uptime_value);
        upcomingText = findViewById(R.id.upcoming_count_text);
        shiftingText = findViewById(R.id.shifting_count_text);
    }

    /**
     * Starts the dashboard load or the offline state, then sizes the four counter cards and wires
     * every click handler. The customers and done-deals cards keep their layout size.
     */
    private void startSuggestionRotation() {
        if (AppUtils.isNetworkAvailable(this)) {
            setupOfflineView();
        } else {
            showOffline();
        }


        setCardSize(inventoryCard);
        setCardSize(uptimeCard);
        setCardSize(upcomingCard);
        setCardSize(shiftingCard);


        // Each card opens its screen with the slide-in-right enter animation.
        inventoryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inventoryIntent = new Intent(HomeActivity.this, MyInventoriesActivity.class);
                startActivity(inventoryIntent);
                overridePendingTransition(R.anim.slide_in_right, 2130772001);
            }
        });

        uptimeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inventoryIntent = new Intent(HomeActivity.this, UptimeVisitsActivity.class);
                startActivity(inventoryIntent);
                overridePendingTransition(R.anim.slide_in_right, 2130772001);
            }
        });

        upcomingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inventoryIntent = new Intent(HomeActivity.this, UpcomingVisitsActivity.class);
                startActivity(inventoryIntent);
                overridePendingTransition(R.anim.slide_in_right, 2130772001);
            }
        });

        shiftingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inventoryIntent = new Intent(HomeActivity.this, ShiftingDueActivity.class);
                startActivity(inventoryIntent);
                overridePendingTransition(R.anim.slide_in_right, 2130772001);
            }
        });
        customersCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent allCustomerIntent = new Intent(HomeActivity.this, AllCustomerActivity.class);
                startActivity(allCustomerIntent);
                overridePendingTransition(R.anim.slide_in_right, 2130772001);
            }
        });

        doneDealsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dealIntent = new Intent(HomeActivity.this, DoneDealsActivity.class);
                startActivity(dealIntent);
                overridePendingTransition(R.anim.slide_in_right, 2130772001);
            }
        });

        complaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three permissions must already be held; otherwise they are requested
                // together and the result callback decides whether the sheet opens.
                if (AppUtils.hasPermission(HomeActivity.this, Manifest.permission.RECORD_AUDIO) &&
                        AppUtils.hasPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        AppUtils.hasPermission(HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    RaiseComplaintBottomSheet raiseComplaintBottomSheet = RaiseComplaintBottomSheet.getInstance();
                    raiseComplaintBottomSheet.show(getSupportFragmentManager(), "RAISE_COMPLAINT_BOTTOM_SHEET");
                } else {
                    requestPermissions();
                }
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is requested.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + AppUtils.formatPhoneForDial(pbrmDid)));
                startActivity(callIntent);
            }
        });
    }

    private void requestPermissions() {
        // The order of this array fixes the grantResults indexes checked later: 0 audio, 1 read
        // storage, 2 write storage.
        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE: {
                // The sheet opens only when all three were granted; any denial shows the dialog
                // that points to the app's settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    RaiseComplaintBottomSheet raiseComplaintBottomSheet = RaiseComplaintBottomSheet.getInstance();
                    raiseComplaintBottomSheet.show(getSupportFragmentManager(), "RAISE_COMPLAINT_BOTTOM_SHEET");
                } else {
                    showPermissionDeniedDialog();
                }
            }
        }
    }

    /**
     * OK opens this app's system details settings page, built from the package name, where
     * permissions can be changed; NO only dismisses the dialog.
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_denied_msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Makes a card square at half the screen width less a 45dp allowance. Example: 1080px wide at
     * density 3, 45dp is 135px, so width and height are (1080 - 135) / 2 = 472px, with a 2dp
     * margin on each side.
     */
    private void setCardSize(View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, metrics);
        int width = (metrics.widthPixels - margins) / 2;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = width;
        layoutParams.height = width;
        layoutParams.weight = 1.0f;
        layoutParams.setMargins(
                PropertyUtils.dpToPx(this, 2), PropertyUtils.dpToPx(this, 2), PropertyUtils.dpToPx(this, 2), PropertyUtils.dpToPx(this, 2)
        );

        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dashboard request is cancelled by the same path string it was sent with as the
        // fourth argument, so its callbacks do not touch this activity's views afterwards.
        BroexApp.eventBus.unregister(this);
        VolleyRequestManager.getInstance(this).cancelRequests("/secondary/broex/fastfox/dashboard/v1");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // Recolours the progress view with the primary colour pair each time loading starts.
        progressView.setGradientColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryLight));
    }

    @Override
    public void showCompleted() {
        super.showCompleted();
        progressView.setGradientColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryLight));
    }

    @Override
    public void showError() {
        super.showError();
        retryButton.setBackground(getResources().getDrawable(R.drawable.error_btn_bg));
    }

    @Override
    public void showOffline() {
        super.showOffline();
        offlineRetryButton.setBackground(getResources().getDrawable(R.drawable.error_btn_bg));
        wirelessSettingsView.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_change, R.anim.slide_out_right);
    }


    /**
     * Empty or null messages are skipped, so a failure status with an empty resp shows only the
     * error view.
     */
    private void showSnackbar(String message) {
        if (!TextUtils.isEmpty(message)) {
            Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        }
    }
}
