/*
 * Hosts a customer list screen filtered by an optional "q" extra, and swaps in a site visits
 * screen when an "open_fragment" SiteVisitEvent arrives on the app event bus. The activity
 * registers with the bus in onCreate and unregisters in onDestroy, so events reach it even while
 * it is stopped. An event that arrives after state was saved is held in pendingEvent and replayed
 * in onResume, because committing a fragment transaction at that point would throw. Back pops the
 * site visits screen when two back-stack entries exist and otherwise falls to the default
 * behaviour.
 */
package in.oku.fastfox.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import in.oku.broex.BroexApp;
import in.oku.fastfox.events.SiteVisitEvent;

import com.squareup.otto.Subscribe;
import unnamed.SiteVisitsFragment;
import unnamed.CustomerListFragment;
import unnamed.AppUtils;

public class AllCustomerActivity extends AppCompatActivity {

    /**
     * Set by showFragment, which onCreate calls first. onBackPressed reads it to inspect the back
     * stack.
     */
    private FragmentManager fragmentManager;
    /**
     * At most one deferred event is kept; a later deferred event overwrites an earlier one.
     */
    private SiteVisitEvent pendingEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyActivityTheme(this);
        setContentView(R.layout.activity_task);
        BroexApp.eventBus.register(this);
        // The same "q" value picks the toolbar title and is passed to the list fragment. A null or
        // empty value gives the all-customers title.
        String q = getIntent().getStringExtra("q");
        if (TextUtils.isEmpty(q)) {
            setupToolbar(getString(R.string.store_fastfox_activity_all_customer_title));
        } else{
            setupToolbar(getString(R.string.store_fastfox_activity_all_task_title));
        }

        CustomerListFragment customerListFragment = new CustomerListFragment();
        Bundle args = new Bundle();
        args.putString("q", q);
        customerListFragment.setArguments(args);
        // The first fragment is not added to the back stack, so pressing Back on it finishes the
        // activity.
        showFragment(customerListFragment,false);
    }

    @Override
    public void onResume(){
        super.onResume();
        if (pendingEvent != null) {
            SiteVisitEvent event = pendingEvent;
            // Cleared before replaying so the event runs once; if state is saved again, the
            // handler stores it back.
            pendingEvent = null;
            openCustomerInventoryListFragment(event);
        }
    }


    private void setupToolbar(String title){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTextPrimary));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorTextPrimary));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar up arrow goes through onBackPressed, so it gets the same back-stack
            // handling and slide animation.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Exactly two entries pops only the top one and keeps the activity. Any other count,
        // including zero while only the customer list is shown, uses the default back handling.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() == 2){
            fragmentManager.popBackStack();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        else{
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Subscribe
    public void openCustomerInventoryListFragment(SiteVisitEvent event){
        // Events with any other action, or a null event, are ignored.
        if(event != null && "open_fragment".equals(event.getAction())){
            // After onSaveInstanceState, commit() would throw, so the event waits for onResume.
            if (getSupportFragmentManager().isStateSaved()) {
                pendingEvent = event;
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("customerListData",event.getEntityArrayList());
            SiteVisitsFragment siteVisitsFragment = new SiteVisitsFragment();
            siteVisitsFragment.setArguments(bundle);
            // Added to the back stack so Back returns to the customer list.
            showFragment(siteVisitsFragment,true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity.
        BroexApp.eventBus.unregister(this);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack)
    {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Enter and exit animations for forward navigation, then the pop animations used when
        // going back.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.container, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }
}
