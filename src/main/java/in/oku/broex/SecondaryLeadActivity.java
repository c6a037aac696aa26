/*
 * Shows secondary leads as fragments in one container: the list tagged "1", a detail view tagged
 * "2", an audio dialog tagged "3" and a settings dialog tagged "4". SecondaryLeadEvent posts on
 * the Otto bus reach secondaryLeadEvent, which plays audio, sends an interest request or opens the
 * detail view. Requests go through ApiRequestSender with this activity as callback, and onResponse
 * splits results by tag. leadList gathers every loaded page, and its size is the paging offset. An
 * "id" extra opens the detail view directly, with no list fragment behind it.
 */
package in.oku.broex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import in.oku.entity.SecondaryLeadEntity;
import in.oku.events.SecondaryLeadEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import unnamed.AudioPlayerDialog;
import unnamed.ErrorReporter;
import unnamed.PermissionSettingsDialog;
import com.android.volley.Request;
import unnamed.VolleyRequestManager;
import unnamed.SecondaryLeadDetailFragment;
import unnamed.SecondaryLeadListFragment;
import com.squareup.otto.Subscribe;

public class SecondaryLeadActivity extends OkuAppCompatActivity implements ApiCallback {
    /**
     * Set only when showFragment(1) runs. It stays null when the activity opens on a lead id,
     * which onBackPressed takes as the cue to finish.
     */
    private SecondaryLeadListFragment leadListFragment;
    private SecondaryLeadDetailFragment detailFragment;
    /**
     * Every lead loaded so far, in page order; its size is the skip sent with the next list
     * request.
     */
    ArrayList<SecondaryLeadEntity> leadList;
    private String leadId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary_lead);
        setupToolbar();
        applyIntentId();
        leadList = new ArrayList<>();
        // Registers for SecondaryLeadEvent; onDestroy unregisters.
        BroexApp.eventBus.register(this);
    }


    public ArrayList<SecondaryLeadEntity> getLeadList() {
        return leadList;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbarTextColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("FastFox Leads");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
    }

    /**
     * Requests the next page: with 20 leads held, skip is sent as "20". Offline, it hides the list
     * fragment's progress and shows a toast; otherwise the reply arrives in onResponse.
     */
    public void fetchLeads() {

        if (AppUtils.isNetworkAvailable(this)) {
            // The auth params form the base of the body, and skip is added on top.
            JSONObject params = BroexApp.getAuthParams();

            try {

                params.put("skip", String.valueOf(leadList.size()));

                ApiRequestSender rs = new ApiRequestSender(SecondaryLeadActivity.this);

                // The tag equals the path. onResponse dispatches on it and onDestroy cancels
                // by it, so all three strings must match.
                String tag = "/secondary/broex/lead/list";
                rs.sendRequest("/secondary/broex/lead/list", params, null,
                        tag, Request.Priority.IMMEDIATE, "default", this);

            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
                Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            leadListFragment.setProgressVisibility(View.GONE);
            Toast.makeText(this, "No Internet,please retry again.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Position 1 replaces the container with a new list fragment and adds no back-stack entry. Any
     * other value adds a detail fragment over what is there, with a back-stack entry so back
     * removes it. executePendingTransactions applies the change at once, so isFragmentVisible sees
     * it immediately.
     */
    private void showFragment(int position, Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        if (position == 1) {
            leadListFragment = new SecondaryLeadListFragment();
            ft.replace(R.id.fl_fragment_content, leadListFragment, String.valueOf(1));
        } else {
            detailFragment = new SecondaryLeadDetailFragment();
            detailFragment.setArguments(bundle);
            ft.setCustomAnimations(R.anim.charge_up_anim, 0);
            ft.add(R.id.fl_fragment_content, detailFragment, String.valueOf(2));
            ft.addToBackStack(String.valueOf(2));
        }
        ft.commit();
        fm.executePendingTransactions();
    }

    @Subscribe
    public void secondaryLeadEvent(SecondaryLeadEvent event) {

        // Online, the entity goes into a bundle for the audio dialog. A visible detail view is
        // marked as playing, and the bundle gets "isDetail".
        if (event.getActionType().equals("play_audio")) {
            if (AppUtils.isNetworkAvailable(SecondaryLeadActivity.this)) {
                FragmentManager fm = getSupportFragmentManager();

                Bundle bundle = new Bundle();
                bundle.putParcelable("entity", event.getSecondaryLeadEntity());
                if (isFragmentVisible(2)) {
                    detailFragment.setAudioPlaying(1);
                    bundle.putBoolean("isDetail", true);
                }
                if (isFragmentVisible(1)) {
                    leadListFragment.addLead(event.getSecondaryLeadEntity());
                }
                // If no dialog is visible under tag "3", a new one is shown with a back-stack
                // entry. Otherwise the existing dialog switches to the new lead.
                if (!isFragmentVisible(3)) {

                    AudioPlayerDialog audioPlayer = new AudioPlayerDialog();
                    audioPlayer.setArguments(bundle);
                    FragmentTransaction ft = fm.beginTransaction();

                    ft.addToBackStack(String.valueOf(3));
                    audioPlayer.show(ft, String.valueOf(3));
                } else {
                    AudioPlayerDialog audioPlayer = (AudioPlayerDialog) fm.findFragmentByTag(String.valueOf(3));
                    audioPlayer.setEntity(event.getSecondaryLeadEntity());

                }
            } else {
                // Offline, the list is refreshed if it exists, and the settings dialog is shown
                // under tag "4".
                if (leadListFragment != null) {
                    leadListFragment.refreshList();
                }
                PermissionSettingsDialog permissionSettingDialog = new PermissionSettingsDialog();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.addToBackStack(String.valueOf(4));
                permissionSettingDialog.show(ft, String.valueOf(4));
            }
        } else if (event.getActionType().equals("show_interest")) {
            if (AppUtils.isNetworkAvailable(this)) {

                JSONObject params = BroexApp.getAuthParams();
                try {
                    // Sends lead_id; the result returns through the interest branch of onResponse.
                    params.put("lead_id", event.getSecondaryLeadEntity().getId());
                    ApiRequestSender rs = new ApiRequestSender(SecondaryLeadActivity.this);

                    String tag = "/secondary/broex/lead/interest";
                    rs.sendRequest("/secondary/broex/lead/interest", params, null,
                            tag, Request.Priority.IMMEDIATE, "default", this);

                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                    Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }


            } else {
                Toast.makeText(this, getString(R.string.internet_connection_msg), Toast.LENGTH_SHORT).show();
            }
        } else if (event.getActionType().equals("show_detail")) {
            // Any audio dialog is closed first, so the new detail view is not left underneath it.
            removeFragment(3);
            Bundle bundle = new Bundle();
            bundle.putParcelable("entity", event.getSecondaryLeadEntity());

            showFragment(2, bundle);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery and cancels requests under both tags, so no callback reaches the
        // fragments after destruction.
        BroexApp.eventBus.unregister(this);
        VolleyRequestManager.getInstance(this).cancelRequests("/secondary/broex/lead/interest");
        VolleyRequestManager.getInstance(this).cancelRequests("/secondary/broex/lead/list");
    }

    /**
     * Before removing, a visible detail view is marked as not playing and a visible list
     * refreshes, whatever the key. The fragment under the key is removed only when visible, and
     * executePendingTransactions applies the removal at once.
     */
    public void removeFragment(int fragmentKey) {
        if (isFragmentVisible(2)) {
            detailFragment.setAudioPlaying(0);
        }
        if (isFragmentVisible(1)) {
            leadListFragment.refreshList();
        }
        if (isFragmentVisible(fragmentKey)) {
            FragmentManager fm = getSupportFragmentManager();
                    fm.beginTransaction().remove(fm.findFragmentByTag(String.valueOf(fragmentKey)))
                    .commit();
            fm.executePendingTransactions();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like back, including closing an open audio dialog
            // first.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the fragment by its tag and checks both its type and isVisible. A missing tag fails
     * the instanceof test, and keys other than 1, 2 and 3, such as 4, always give false.
     */
    private boolean isFragmentVisible(int key) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentByTag(String.valueOf(key));
        switch (key) {
            case 1:
                return (currentFragment instanceof SecondaryLeadListFragment) &&
                        currentFragment.isVisible();

            case 2:
                return (currentFragment instanceof SecondaryLeadDetailFragment) &&
                        currentFragment.isVisible();

            case 3:
                return (currentFragment instanceof AudioPlayerDialog) &&
                        currentFragment.isVisible();


        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (isFragmentVisible(3)) {
            removeFragment(3);
        } else if (leadListFragment == null) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void applyIntentId() {
        if (getIntent().getExtras() != null) {
            leadId = getIntent().getExtras().getString("id");
        }
        // A present, non-empty "id" opens the detail view for that id; otherwise the list is
        // shown.
        if (TextUtils.isEmpty(leadId)) {
            showFragment(1, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("id", leadId);
            showFragment(2, bundle);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes applyIntentId read the new extras rather than those of the launching
        // intent.
        setIntent(intent);
        applyIntentId();
    }

    @Override
    public <T> void onStart(ApiResponse<T> response) {

    }

    @Override
    public <T> void onResponse(ApiResponse<T> response) {
        try {
            // A body that is not JSON, or that lacks a field read with getString, lands in the
            // catch below with a server-error toast.
            JSONObject jsonObject = new JSONObject(response.getResponseBody());
            if (response.getTag().equals("/secondary/broex/lead/list")) {

                ArrayList<SecondaryLeadEntity> arrLeads = new ArrayList<>();
                // Progress hides on every list reply, whatever its status.
                leadListFragment.setProgressVisibility(View.GONE);
                if ("success".equals(jsonObject.getString("status"))) {
                    JSONArray arr = jsonObject.getJSONArray("resp");
                    for (int i = 0; i < arr.length(); i++) {
                        // Only keys present in the item are copied; absent ones keep the entity's
                        // defaults.
                        SecondaryLeadEntity secondaryLeadEntity = new SecondaryLeadEntity();
                        JSONObject leadObject = arr.getJSONObject(i);
                        if (leadObject.has("id")) {
                            secondaryLeadEntity.setId(leadObject.getString("id"));
                        }
                        if (leadObject.has("ptype")) {
                            secondaryLeadEntity.setPtype(leadObject.getString("ptype"));
                        }
                        if (leadObject.has("dtype")) {
                            secondaryLeadEntity.setDtype(leadObject.getString("dtype"));
                        }
                        if (leadObject.has("city")) {
                            secondaryLeadEntity.setCity(leadObject.getString("city"));
                        }
                        if (leadObject.has("sound_url")) {
                            secondaryLeadEntity.setSoundUrl(leadObject.getString("sound_url"));
                        }
                        if (leadObject.has("cust_type")) {
                            secondaryLeadEntity.setCustType(leadObject.getString("cust_type"));
                        }
                        if (leadObject.has("title")) {
                            secondaryLeadEntity.setTitle(leadObject.getString("title"));
                        }
                        if (leadObject.has("logo_url")) {
                            secondaryLeadEntity.setLogoUrl(leadObject.getString("logo_url"));
                        }

                        arrLeads.add(secondaryLeadEntity);

                    }

                } else if (jsonObject.has("err")) {
                    // The list error shows "err", as the interest branch does.
                    if (!TextUtils.isEmpty(jsonObject.getString("err"))) {
                        Toast.makeText(SecondaryLeadActivity.this, jsonObject.getString("err"), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs on every list reply, so a failure appends nothing. leadList and the
                // fragment get the same batch, which keeps skip equal to what the list has been
                // given.
                leadList.addAll(arrLeads);
                leadListFragment.appendLeads(arrLeads);


            } else if (response.getTag().equals("/secondary/broex/lead/interest")) {
                // On success, a visible list has its adapter reset and a visible detail view is
                // marked as interested, then "resp" is shown as a toast.
                if (jsonObject.getString("status").equals("success")) {

                    if (isFragmentVisible(1)) {
                        leadListFragment.resetAdapter();
                    }
                    if (isFragmentVisible(2)) {
                        detailFragment.setInterestShown(1);
                    }

                    Toast.makeText(SecondaryLeadActivity.this, jsonObject.getString("resp"), Toast.LENGTH_SHORT).show();
                } else {
                    if (jsonObject.has("err")) {
                        if (!TextUtils.isEmpty(jsonObject.getString("err"))) {
                            Toast.makeText(SecondaryLeadActivity.this, jsonObject.getString("err"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            Toast.makeText(this, getString(R.string.server_error_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public <T> void onFailure(ApiResponse<T> response) {
        // Only list failures are handled; interest failures show nothing.
        if (response.getTag().equals("/secondary/broex/lead/list")) {
            Toast.makeText(this, getString(R.string.server_error_message), Toast.LENGTH_SHORT).show();
            leadListFragment.setProgressVisibility(View.GONE);
        }

    }
}
