/*
 * Hosts a multi-screen form for creating a property listing or editing an existing one, then sends
 * it to the server. loadPropertyData picks the flow from the intent's "mode" extra. In edit mode
 * it loads the stored field map and opens the details screen; otherwise it shows the step timeline
 * and opens the options screen. The shared formData map is exposed through getFormData, and
 * stepIndex is kept in step with the timeline by advanceStep and onBackPressed. Submission writes
 * to the PropertyDao store or reads from it, then posts to /property/add or /property/edit;
 * onResponse and onFailure route on the request tag.
 */
package in.oku.broex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import in.oku.UIcomponent.OkuHorizontalTimeLineView;
import in.oku.entity.PropertyEntity;
import in.oku.events.DashboardEvent;
import in.oku.events.FeedEvent;
import in.oku.events.PropertyEvent;
import in.oku.management.OkuAppCompatStructuredActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import unnamed.ConfirmDialog;
import unnamed.SingleChoiceDialog;
import unnamed.RecentSearchStore;
import unnamed.AppPrefs;
import unnamed.LoadingDialog;
import unnamed.PrefDataHandler;
import unnamed.PropertyDao;
import unnamed.PropertyDetailsFragment;
import unnamed.PropertyOptionsFragment;
import unnamed.BaseFragment;
import unnamed.ViewCreatedListener;
import unnamed.ApiRequestSender;
import unnamed.TimeUtils;
import unnamed.KeyboardUtils;
import unnamed.AppUtils;
import unnamed.ApiResponse;
import unnamed.ApiCallback;
import unnamed.ErrorReporter;

public class AddPropertyActivity extends OkuAppCompatStructuredActivity implements ViewCreatedListener, ApiCallback {
    /**
     * Field name to value map for the whole form; in edit mode it is loaded from PropertyDao,
     * otherwise initListeners creates it empty if it is still null.
     */
    private HashMap<String, String> formData;
    Toolbar toolbar;

    /**
     * Local id of the listing being edited, read from the "id" extra with -1 as the default when
     * the extra is absent.
     */
    public Long propertyId;
    private PropertyEntity property;
    /**
     * Local row id returned by insertProperty; openPropertyPage falls back to it while the server
     * has not yet assigned a prop_id, and markSynced uses it to tie the server id to the row.
     */
    private long propertyRowId;
    private String source;
    private LoadingDialog progressDialog;
    public boolean editMode = false;
    OkuHorizontalTimeLineView timeLine;
    /**
     * Current timeline position, from 0 up to 3; at 3 the timeline selection is left unchanged.
     */
    int stepIndex = 0;

    private LinearLayout bottomBar;

    @Override
    public void initViews() {
        timeLine = (OkuHorizontalTimeLineView) findViewById(R.id.timeline);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getApplicationContext(), view);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps the fragment manager from restoring old
        // fragments, so loadPropertyData always builds the first screen fresh after recreation.
        super.onCreate(null);
        setContentView(R.layout.activity_add_property);
        progressDialog = new LoadingDialog(this);

        timeLine = (OkuHorizontalTimeLineView) findViewById(R.id.timeline);

        // timeLine must already be looked up above, because loadPropertyData changes its
        // visibility.
        loadPropertyData();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        // Requires the launching intent to carry extras, since getExtras() is dereferenced
        // directly.
        source = getIntent().getExtras().getString("source");
        if (formData == null) formData = new HashMap<>();
        timeLine.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                KeyboardUtils.hideKeyboard(AddPropertyActivity.this, view);
                return false;
            }
        });
    }

    @Override
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Listing");
        toolbar.setTitleTextColor(getResources().getColor(R.color.primaryText));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(AddPropertyActivity.this, view);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadPropertyData() {
        // Prefixing with "" turns a missing extra into the text "null", so the equals check needs
        // no null test and any other value means add mode.
        String mode = "" + getIntent().getStringExtra("mode");
        if (mode.equals("edit")) {
            editMode = true;
            propertyId = getIntent().getLongExtra("id", -1);
            timeLine.setVisibility(View.GONE);
            // Edit mode hides the timeline and starts straight at the details screen with the
            // stored values, skipping the options step.
            formData = PropertyDao.getPropertyMap(this, propertyId);
            onViewReady(null, null, new PropertyDetailsFragment());
        } else {
            editMode = false;
            timeLine.setVisibility(View.VISIBLE);
            onViewReady(null, null, new PropertyOptionsFragment());
        }
    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState, BaseFragment marker) {
        // The fragment receives the bundle passed in as its arguments; loadPropertyData passes
        // null, so the first screens start without arguments.
        marker.setArguments(savedInstanceState);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // The first screen of each flow is not put on the back stack.
        if (marker instanceof PropertyDetailsFragment) {
            // In the add flow the details screen is reached after earlier screens, so the back
            // stack is non-empty and back can return to them; in edit mode it is the first screen
            // and nothing is pushed.
            if (supportFragmentManager.getBackStackEntryCount() != 0) {
                fragmentTransaction.addToBackStack("ADD_PROPERTY_BACK_STACK");
            }
        }
        // Every screen other than options and details is always pushed, so back pops to the screen
        // before it.
        if (!((marker instanceof PropertyOptionsFragment) || (marker instanceof PropertyDetailsFragment))) {
            fragmentTransaction.addToBackStack("ADD_PROPERTY_BACK_STACK");
        }

        fragmentTransaction.replace(R.id.frame_fragment, marker).commit();
    }

    public HashMap<String, String> getFormData() {
        return formData;
    }

    public void advanceStep() {
        // Counts 0 → 1 → 2 → 3 and then wraps; for example, from 3 the next call gives 0. Index 3
        // is not selected on the timeline.
        if (stepIndex <= 2) stepIndex++;
        else stepIndex = 0;
        if (stepIndex != 3) timeLine.selectIndex(stepIndex);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(this);
        // With steps behind, back pops one fragment and moves the timeline back one. At step 0, it
        // asks before leaving instead; for example, from step 2, back gives step 1 and selects
        // index 1.
        if (stepIndex > 0) {
            super.onBackPressed();
            stepIndex--;
        } else {
            confirmCancel();
            stepIndex = 0;
        }
        if (stepIndex != 3) timeLine.selectIndex(stepIndex);
    }

    private void confirmCancel() {
        final ConfirmDialog dialog = new ConfirmDialog(AddPropertyActivity.this);
        dialog.showConfirmWithTwoActions("Are you sure to cancel this listing ?", "Yes", "No", new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Calls the superclass back handling directly, so the override above does not run
                // again and show the dialog a second time.
                AddPropertyActivity.super.onBackPressed();
                overridePendingTransition(R.anim.transition_fade_in, R.anim.transition_from_right_to_left);
            }
        }, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
    }

    public void submitPrivateProperty(final boolean edit, final Button button) {

        // Only partner users submitting an "inventory" listing are asked about visibility; every
        // other case submits at once.
        if (!"inventory".equals(formData.get("mtype")) || !AppPrefs.isAPartnerOrNot()) {
            // The button is made unclickable before the request starts, so a second tap cannot
            // send a duplicate submission.
            button.setClickable(false);
            submitProperty(edit);
        } else {
            ArrayList<String> items = new ArrayList<String>();
            items.add("Public - Anyone on BroEx");
            items.add("Private - Only BroEx");
            new SingleChoiceDialog(this,
                    "Who all can see this Inventory ?",
                    items, new SingleChoiceDialog.SelectionCallback() {
                @Override
                public void onSelected(RadioButton item) {
                    // The choice is matched on the radio button's visible text, so this string
                    // must stay identical to the second item added above.
                    if ("Private - Only BroEx".equals(item.getText().toString().trim())) {
                        formData.put("is_private", "true");
                    } else {
                        formData.put("is_private", "false");
                    }
                    button.setClickable(false);
                    submitProperty(edit);
                }
            }, "true".equals(formData.get("is_private")) ? 1 : 0);
        }
    }


    public void submitProperty(boolean edit) {
        // A true argument runs saveNewProperty, which inserts a row and posts /property/add; false
        // runs updateProperty, which posts /property/edit.
        if (edit) {
            saveNewProperty();
        } else {
            updateProperty();
        }
    }

    private void showLocationNotice(String search){
        try {
            // Records the text in RecentSearchStore; any exception is only printed, so a failure
            // here never blocks submission.
            new RecentSearchStore(this).addRecentSearch(search);

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    private void saveNewProperty() {
        // The template from the raw resource is passed to the PropertyEntity constructor along
        // with the form map.
        JSONObject jsonTemplate = AppUtils.readStreamJson(getResources().openRawResource(R.raw.dtype_template));

        property = new PropertyEntity(formData, jsonTemplate);
        // The listing is stored locally before any network call, so it survives even if the upload
        // fails or there is no connection.
        propertyRowId = PropertyDao.insertProperty(this, property);
        property.setId(propertyRowId);


        try {
            if (!isSubmitting()) {
                String city=property.getCity();
                String project=property.getProject();
                // Both city and project must be non-empty; for example, city "Pune" and project
                // "Green Park" are recorded as "Pune -- Green Park".
                if(city!=null && project!=null && !city.equals("") && !project.equals("")){
                    showLocationNotice(property.getCity() + " -- " + property.getProject());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        if (AppUtils.isNetworkAvailable(this)) {
            try {
                JSONObject data = new JSONObject();
                // The id sent is the local row id set just above, not a server id.
                data.put("id", property.getId());
                data.put("dtype", property.getDType());
                data.put("ptype", property.getPType());
                data.put("category", property.getCategory());
                data.put("city", property.getCity());
                data.put("project", property.getProject());
                data.put("project_id", property.getProject_id());
                data.put("landmark", property.getLandmark());
                data.put("tags", property.getTags());
                JSONObject params = BroexApp.getAuthParams();
                params.put("mtype", property.getMType());
                params.put("prop_data", data.toString());
                // The tag equals the path so that onResponse and onFailure can tell the add
                // reply apart from the edit reply.
                new ApiRequestSender(this).sendRequest("/property/add", params, null,
                        "/property/add", Request.Priority.IMMEDIATE, "default", this);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.logException(e);
                Toast.makeText(getApplicationContext(), "" + getString(R.string.new_property_save_error), Toast.LENGTH_SHORT).show();
                // On a send error the user still lands on the listing page, which is opened with
                // the local row id because no prop_id exists yet.
                openPropertyPage();
            }
        } else {
            Toast.makeText(this.getApplicationContext(), "" + getString(R.string.new_property_save_error), Toast.LENGTH_SHORT).show();
            openPropertyPage();
        }
    }

    private void openPropertyPage() {
        Bundle extras = new Bundle();
        // Prefers the server prop_id once known (set in onResponse after a successful add) and
        // otherwise passes the local row under a different key, "propertyId".
        if (!TextUtils.isEmpty(property.getPropId())) {
            extras.putString("prop_id", property.getPropId());
        } else {
            extras.putLong("propertyId", propertyRowId);
        }
        extras.putString("source", "add");
        extras.putString("mtype", property.getMType());
        Intent i = new Intent(getApplicationContext(), PropertyPageActivity.class);
        i.putExtras(extras);
        startActivity(i);
        overridePendingTransition(R.anim.enter_from_right, R.anim.no_animation);
        // finish removes this form from the back stack, so back from the listing page does not
        // return to it.
        finish();
    }

    /**
     * Reads the raw template resource line by line, concatenating without newlines, and parses it;
     * any IO or JSON error is printed and null is returned.
     */
    private JSONObject loadTemplateJson() {
        StringBuilder buf = new StringBuilder();
        try {

            InputStream json = getResources().openRawResource(R.raw.dtype_template);
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json));
            String str;
            if (json != null) {
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
            }

            json.close();
            JSONObject obj = new JSONObject(buf.toString().trim());
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the edited tags for an existing listing. Core fields are left out of the tags; for
     * example, {city: X, bhk: 2, price: 50} gives tags {bhk: 2, price: 50}.
     */
    private void updateProperty() {
        Map<String, String> map = new HashMap<String, String>();
        // Everything except the core listing fields is sent as tags.
        for (Map.Entry<String, String> entry : formData.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            if (name.equals("mtype") || name.equals("ptype") || name.equals("dtype") || name.equals("category") ||
                    name.equals("city") || name.equals("project") || name.equals("project_id") || name.equals("landmark")) {
                continue;
            }
            map.put(name, value);
        }

        property = PropertyDao.getProperty(this, propertyId);
        // The stored entity is reloaded and only its tags are replaced, so core fields come from
        // the saved row, not from formData.
        property.setTags(new JSONObject(map));


        // The short description is rebuilt from the new tags; if the template fails to load, null
        // is passed to generateShortDesc.
        property.setShortDesc(property.generateShortDesc(loadTemplateJson()));

        if (AppUtils.isNetworkAvailable(this)) {
            JSONObject params = BroexApp.getAuthParams();
            try {
                params.put("prop_id", property.getPropId());
                params.put("mtype", property.getMType());
                params.put("tags", property.getTags().toString());
                new ApiRequestSender(this).sendRequest("/property/edit", params, null,
                        "/property/edit", Request.Priority.IMMEDIATE, "default", this);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.logException(e);
                Toast.makeText(this, getString(2131821192), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.edit_property_no_connectivity_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the raw broex resource into one JSON object in the same way as loadTemplateJson,
     * returning null on any IO or parse error.
     */
    public JSONObject loadDefaultJson() {
        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = this.getResources().openRawResource(R.raw.broex);
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json));
            String str;

            if (json != null) {
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
            }
            json.close();
            JSONObject obj = new JSONObject(buf.toString().trim());
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * When true, saveNewProperty skips recording the city and project in recent searches.
     */
    private boolean submitting = false;

    public boolean isSubmitting() {
        return submitting;
    }

    public void setSubmitting(boolean submitting) {
        this.submitting = submitting;
    }

    @Override
    public <T> void onStart(ApiResponse<T> response) {
        progressDialog.show();
    }

    @Override
    public <T> void onResponse(ApiResponse<T> response) {
        // The dialog is hidden before parsing, so it closes even if the body fails to parse and
        // the exception is only logged.
        progressDialog.hide();
        try {
            JSONObject jsonResp = new JSONObject(response.getResponseBody());
            if (response.getTag().equals("/property/add")) {
                if (jsonResp.getString("status").equals("success")) {
                    String propId = jsonResp.getJSONObject("resp").getString("prop_id");
                    // Links the local row to the server prop_id; setPropId then lets
                    // openPropertyPage pass prop_id instead of the row id.
                    PropertyDao.markSynced(this.getApplicationContext(), propertyRowId, propId);
                    property.setPropId(propId);
                    openPropertyPage();
                    BroexApp.eventBus.post(new DashboardEvent("refresh"));
                    // Saves the current time under refreshFeedTimestamp in preferences.
                    PrefDataHandler.getInstance().getEditor().putLong("refreshFeedTimestamp", TimeUtils.now()).commit();
                } else {
                    Toast.makeText(getApplicationContext(), "" + jsonResp.getString("err"), Toast.LENGTH_SHORT).show();
                }
            } else if (response.getTag().equals("/property/edit")) {
                if ("success".equals(jsonResp.getString("status"))) {
                    // The local copy is overwritten only after the server reports success, so a
                    // rejected edit leaves stored data unchanged.
                    PropertyDao.updateProperty(this.getApplicationContext(), propertyId, property);
                    Toast.makeText(this.getApplicationContext(),
                            this.getString(R.string.edit_property_success), Toast.LENGTH_SHORT).show();
                    // The screen closes first, then edit, feed and dashboard refresh events are
                    // posted on the event bus.
                    finish();
                    BroexApp.eventBus.post(new PropertyEvent(property, "edit"));
                    BroexApp.eventBus.post(new FeedEvent("refresh"));
                    BroexApp.eventBus.post(new DashboardEvent("refresh"));
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.edit_property_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.edit_property_error),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);

        }

    }

    @Override
    public <T> void onFailure(ApiResponse<T> response) {
        progressDialog.hide();
        // A failed add still opens the listing page from the locally saved row, while a failed
        // edit only shows a message and keeps the form open.
        if (response.getTag().equals("/property/add")) {
            Toast.makeText(getApplicationContext(),
                    "" + getString(R.string.new_property_save_error), Toast.LENGTH_SHORT).show();
            openPropertyPage();
        } else if (response.getTag().equals("/property/edit")) {
            Toast.makeText(getApplicationContext(), "" + getString(R.string.edit_property_network_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog when the activity is destroyed keeps its window from outliving the
        // activity.
        progressDialog.dismiss();
    }
}
