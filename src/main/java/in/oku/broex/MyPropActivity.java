/*
 * Shows the signed-in user's own properties in three tabs (inventory, requirement and
 * association), with a sync button and an overlay panel for child fragments. A sync click calls
 * resyncProperties for the current tab, and the request reports back through onStart, onResponse
 * and onFailure. These show and hide the loading dialog, and onResponse turns the server list into
 * PropertyEntity objects stored through PropertyDao. onViewReady places a fragment into the panel
 * and animates it in. onBackPressed hides a visible panel before it lets the user leave the
 * activity.
 */
package in.oku.broex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import in.oku.UIcomponent.OkuPagerTabString;
import in.oku.UIcomponent.OkuViewPager;
import in.oku.entity.PropertyEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.AnimationHelper;
import unnamed.AppUtils;
import unnamed.AssociationListFragment;
import unnamed.BaseFragment;
import unnamed.ErrorReporter;
import unnamed.FragmentArrayPagerAdapter;
import unnamed.LoadingDialog;
import unnamed.PrefDataHandler;
import unnamed.PropertyDao;
import unnamed.MyPropertyListFragment;
import com.android.volley.Request;
import unnamed.ViewCreatedListener;

public class MyPropActivity extends OkuAppCompatActivity implements View.OnClickListener, ViewCreatedListener,ApiCallback {

    private OkuViewPager viewPager;
    private OkuPagerTabString pagerTab;
    private LoadingDialog loadingDialog;
    /**
     * Slots follow the tab order: 0 is inventory, 1 is requirement and 2 is association.
     */
    private Fragment[] fragments = new Fragment[3];
    private ImageButton syncButton;
    private LinearLayout panel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_prop);
        loadingDialog = new LoadingDialog(this);
        syncButton = (ImageButton) findViewById(R.id.sync_btn);
        syncButton.setOnClickListener(this);
        panel = (LinearLayout) findViewById(R.id.child_fragment_container);
        pagerTab = findViewById(R.id.pager_tab);
        viewPager = findViewById(R.id.viewPager);
        findViewById(R.id.back__button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(), this);

        Bundle invArgs = new Bundle();
        invArgs.putString("mtype", "inventory");
        MyPropertyListFragment inventoryFragment = new MyPropertyListFragment();
        inventoryFragment.setArguments(invArgs);

        Bundle reqArgs = new Bundle();
        reqArgs.putString("mtype", "requirement");
        MyPropertyListFragment requirementlist = new MyPropertyListFragment();
        requirementlist.setArguments(reqArgs);

        AssociationListFragment associationListFragment = new AssociationListFragment();
        Bundle assocArgs = new Bundle();
        // The association tab gets the user_id stored in preferences, or an empty string when none
        // is stored.
        assocArgs.putString("userId", PrefDataHandler.getInstance().getPrefs().getString("user_id",""));
        associationListFragment.setArguments(assocArgs);

        fragments[0] = inventoryFragment;
        fragments[1] = requirementlist;
        fragments[2] = associationListFragment;

        String[] tabs = {"Inventory", "Requirement", "Association"};
        adapter.setFragments(fragments);
        adapter.setTitles(tabs);
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all three pages in memory.
        viewPager.setOffscreenPageLimit(3);
        pagerTab.setViewPager(viewPager);
        TextView tv = findViewById(R.id.title);
        pagerTab.setTitleText(tv);
        pagerTab.setSyncBtn(syncButton);
        // This is applied before the "fragment" extra is read, so a "requirement" value there
        // overrides it and opens page 1.
        int startPage = getIntent().getIntExtra("pageNumber", 0);
        viewPager.setCurrentItem(startPage);

        Intent intent =getIntent();
        if(intent!=null){

            String fragName = intent.getStringExtra("fragment");
            if(!TextUtils.isEmpty(fragName)){

                if(fragName.equals("requirement")){
                    viewPager.setCurrentItem(1);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.sync_btn)
        {
            // On the association tab, index 2, the sync button does nothing.
            if(viewPager.getCurrentItem()==0)
            {
                resyncProperties("inventory");
            }
            else if(viewPager.getCurrentItem()==1)
            {
                resyncProperties("requirement");
            }
        }
    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState, BaseFragment frag) {
        // The panel is raised above the pager before the fragment is placed into it.
        panel.bringToFront();
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        // When a saved state bundle is given, it replaces the fragment's own arguments.
        if(savedInstanceState !=null){
            frag.setArguments(savedInstanceState);
        }
        // replace keeps a single fragment in the panel, tagged "firstfrag", and the transaction
        // was put on the back stack above.
        transaction.replace(R.id.child_fragment_container, frag, "firstfrag");
        transaction.commit();
        // The show animation runs only when the panel is hidden; if the panel is already visible,
        // the fragment is swapped in place.
        if (panel.getVisibility() == View.GONE) {
            AnimationHelper.showViewAnimated(rootView, MyPropActivity.this, panel);
        }
    }
    @Override
    public void onBackPressed() {
        // Back first hides a visible panel with an animation. Back leaves the activity only when
        // the panel is hidden, and then it uses a slide-right transition.
        if (panel.getVisibility() == View.VISIBLE) {
            AnimationHelper.hideViewAnimated(this, true, panel);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        }
    }

    public void back(View v){
        // Behaves the same as the system back button, including the panel rule.
        onBackPressed();
    }

    public TableRow getTableRow() {
        return (TableRow) findViewById(R.id.properties_handler);
    }

    public OkuViewPager getViewPager() {
        return viewPager;
    }

    public OkuPagerTabString getPagerTab() {
        return pagerTab;
    }


    /**
     * Sends the locally stored ids of this mtype to /property/resync/v2. The tag equals the path
     * so onResponse can match the response.
     */
    private void resyncProperties(String mtype)
    {
        if(AppUtils.isNetworkAvailable(MyPropActivity.this))
        {
            // The request body starts from the auth parameters and gains mtype, param and
            // prop_ids.
            JSONObject reqData = BroexApp.getAuthParams();
            try
            {

                reqData.put("mtype", mtype);
                reqData.put("param","new_desc");
                JSONArray ids = PropertyDao.getPropIdsByMType(MyPropActivity.this,mtype);
                // prop_ids goes as a string, not as an array: a JSONArray holding p1 and p2
                // becomes the text ["p1","p2"] inside the body.
                reqData.put("prop_ids",ids.toString());

                ApiRequestSender reqSender = new ApiRequestSender(this);
                reqSender.sendRequest("/property/resync/v2", reqData, null, "/property/resync/v2", Request.Priority.IMMEDIATE, "default", this);

            }
            catch (Exception e)
            {

                // A failure while building or sending the request is logged and reported with a
                // stream-error toast.
                e.printStackTrace();
                ErrorReporter.logException(e);
                Toast.makeText(this,getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // With no network, no request is sent and the loading dialog never appears.
            Toast.makeText(this,getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The loading dialog shows when the request starts, and onResponse and onFailure both hide it.
     */
    @Override
    public <T> void onStart(ApiResponse<T> apiResponse) {
        loadingDialog.show();
    }

    @Override
    public <T> void onResponse(ApiResponse<T> apiResponse) {
        // The dialog is hidden before parsing, so it closes even when parsing fails.
        loadingDialog.hide();
        try{
            JSONObject resp = new JSONObject(apiResponse.getResponseBody());
            // Responses with any other tag are ignored.
            if ("/property/resync/v2".equals(apiResponse.getTag())) {
                    // A status other than "success" gives the failure toast. A missing status key
                    // throws and reaches the same toast through the catch.
                    if(resp.getString("status").equals("success"))
                    {
                        JSONArray data = resp.getJSONArray("resp");
                        String prop_id, mtype;
                        PropertyEntity propertyEntity;
                        JSONObject tags;
                        ArrayList<PropertyEntity> propertyEntities = new ArrayList<>();
                        JSONArray serverUpdates = new JSONArray();
                        // If any element lacks a required key, the code throws. Inserting happens
                        // after the loop, so nothing from the batch is stored.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            prop_id = obj.getString("prop_id");
                            mtype = obj.getString("mtype");
                            tags = obj.getJSONObject("tags");
                            propertyEntity = new PropertyEntity(prop_id, mtype, tags);
                            propertyEntity.setUserId(obj.getString("user_id"));
                            propertyEntity.setUserName(obj.getString("user_name"));
                            propertyEntity.setPType(obj.getString("ptype"));
                            propertyEntity.setDType(obj.getString("dtype"));
                            propertyEntity.setCategory(obj.getString("category"));
                            propertyEntity.setCity(obj.getString("city"));
                            propertyEntity.setProject(obj.getString("project"));
                            propertyEntity.setProject_id(obj.getLong("project_id"));
                            propertyEntity.setLanmark(obj.getString("landmark"));
                            propertyEntity.setShortDesc(obj.getString("short_desc"));
                            propertyEntity.setTitle(obj.getString("title"));
                            propertyEntity.setTimestamp(obj.getLong("timestamp"));
                            // is_private is optional and, when present, is copied into the
                            // entity's tags.
                            if (obj.has("is_private"))
                                propertyEntity.getTags().put("is_private", obj.getBoolean("is_private"));
                            // Each entity is marked as synced before it is stored.
                            propertyEntity.setIsSync(1);
                            propertyEntities.add(propertyEntity);
                            serverUpdates.put(propertyEntity.getPropId());
                        }
                        // An empty resp array stores nothing and shows the no-update toast.
                        if (propertyEntities.size() > 0) {
                            PropertyDao.insertProperties(MyPropActivity.this,propertyEntities);
                        } else {
                            Toast.makeText(MyPropActivity.this, getString(R.string.no_update), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(MyPropActivity.this,getString(R.string.failed_err),Toast.LENGTH_SHORT).show();
                    }
            }
        }catch(Exception e){
            e.printStackTrace();
            ErrorReporter.logException(e);
            Toast.makeText(this,getString(R.string.failed_err),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public <T> void onFailure(ApiResponse<T> apiResponse) {
        // A failed request hides the dialog and shows the same failure toast as a bad response.
        loadingDialog.hide();
        Toast.makeText(this,getString(R.string.failed_err),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the dialog if it is still showing when the activity is destroyed.
        if(loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.hide();
        }
    }
}
