/*
 * Hosts an upcoming-visits list fragment and swaps in a site-visit detail fragment when a
 * SiteVisitEvent arrives on the app's Otto event bus. The activity registers with the bus in
 * onCreate and unregisters in onDestroy, so both subscriber methods only fire in between. An event
 * that arrives after the fragment state is saved is held in pendingEvent and replayed in onResume,
 * because committing a transaction then would throw. Back presses pop the detail fragment or fall
 * through to the default handling.
 */
package in.oku.fastfox.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import in.oku.broex.BroexApp;
import in.oku.broex.OkuAppCompatActivity;
import in.oku.broex.R;
import in.oku.fastfox.events.ShowSnackBarEvent;
import in.oku.fastfox.events.SiteVisitEvent;

import unnamed.AppUtils;
import unnamed.SiteVisitListFragment;
import com.squareup.otto.Subscribe;
import unnamed.UpcomingListFragment;

public class UpcomingVisitsActivity extends OkuAppCompatActivity {
    private FragmentManager fragmentManager;
    /**
     * Holds at most one deferred event. A second event arriving before onResume replaces the
     * first.
     */
    private SiteVisitEvent pendingEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyActivityTheme(this);

        setContentView(R.layout.activity_todo);
        // Registration must come before showFragment so events posted by the first fragment are
        // received. It is paired with unregister in onDestroy.
        BroexApp.eventBus.register(this);

        String query = getIntent().getStringExtra("q");

        if (TextUtils.isEmpty(query)) {
            setupToolbar(getString(R.string.cplus_upcoming_visits));
        } else {
            setupToolbar(getString(R.string.customer_x_upcoming_visits));
        }

        // The "q" extra, which may be null, is handed to the list fragment as an argument. This
        // first fragment is not added to the back stack, so backing out of it leaves the activity.
        UpcomingListFragment fragment = new UpcomingListFragment();
        //Passing the query to the fragment
        Bundle bundle = new Bundle();
        bundle.putString("q", query);
        fragment.setArguments(bundle);
        showFragment(fragment, false);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingEvent != null) {
            SiteVisitEvent event = pendingEvent;
            // Cleared before the replay, so that if state is saved again the handler can store the
            // event anew instead of this slot being wiped afterwards.
            pendingEvent = null;
            openUpcomingVisitDetailFragment(event);
        }
    }

    private void setupToolbar(String stringExtra) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.white));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(stringExtra);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With exactly two back-stack entries the top one is popped here. With any other count,
        // for example 1 after a single detail fragment is opened, the default back handling runs
        // instead. The same slide-out is applied either way.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() == 2) {
            fragmentManager.popBackStack();
            overridePendingTransition(R.anim.nothing, R.anim.slide_out_left);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.nothing, R.anim.slide_out_left);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroexApp.eventBus.unregister(this);
    }

    @Subscribe
    public void openUpcomingVisitDetailFragment(SiteVisitEvent event) {
        if (event != null) {
            if ("open_fragment".equals(event.getAction())) {
                // FragmentTransaction.commit throws after onSaveInstanceState, so the event is
                // parked and replayed by onResume instead.
                if (getSupportFragmentManager().isStateSaved()) {
                    pendingEvent = event;
                    return;
                }
                Bundle bundle = new Bundle();
                // Passes the event's entity list and address to the detail fragment as arguments.
                bundle.putParcelableArrayList("customerListData", event.getEntityArrayList());
                bundle.putString("address", event.getAddress());
                SiteVisitListFragment fragment = new SiteVisitListFragment();
                fragment.setArguments(bundle);
                showFragment(fragment, true);
            }
        }
    }

    @Subscribe
    public void showSnackbar(ShowSnackBarEvent event) {
        if (event != null) {
            // Only events whose action is exactly "showSnackbar" are displayed. Other actions on
            // the same event type are ignored.
            if ("showSnackbar".equals(event.getAction())) {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content)
                        , event.getText(), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        // Storing the manager here is what makes the null check in onBackPressed pass. onCreate
        // calls this before any back press can happen.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so popping the detail
        // fragment slides it out to the left.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out,
                R.anim.nothing, R.anim.slide_out_left);
        fragmentTransaction.replace(R.id.content_layout, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commit();
    }

}
