/*
 * Shows the user's inventories in two tabs, "Stale" and "Total", each a fragment given the
 * caller's "q" search extra. The activity subscribes to the BroexApp event bus in onCreate and
 * unsubscribes in onDestroy. Events from the bus update the tab titles with counts and show
 * snackbars. On destroy it also cancels pending requests for the closures list path.
 */
package in.oku.fastfox.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import in.oku.broex.BroexApp;
import in.oku.fastfox.events.ShowSnackBarEvent;
import in.oku.fastfox.events.UpdateInventoryTabCountEvent;

import java.util.ArrayList;

import unnamed.FragmentTabsAdapter;
import unnamed.TotalInventoryListFragment;
import unnamed.InventoryStaleFragment;
import unnamed.AppUtils;
import unnamed.VolleyRequestManager;
import com.squareup.otto.Subscribe;

public class MyInventoriesActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabsAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyActivityTheme(this);
        setContentView(R.layout.activity_my_inventory);
        setupToolbar();
        setupTabs();
        BroexApp.eventBus.register(this);

    }

    private void setupTabs() {

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        // Keeps up to three pages on either side alive, so both tab fragments stay created while
        // swiping.
        viewPager.setOffscreenPageLimit(3);
        fragments = new ArrayList<>();
        // One bundle, with the same "q" value, is shared as arguments by both fragments.
        Bundle b = new Bundle();
        b.putString("q", getIntent().getStringExtra("q"));
        InventoryStaleFragment staleFragment = new InventoryStaleFragment();
        staleFragment.setArguments(b);
        TotalInventoryListFragment totalFragment = new TotalInventoryListFragment();
        totalFragment.setArguments(b);
        fragments.add(staleFragment);
        fragments.add(totalFragment);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), fragments);
        // Titles follow the order the fragments were added: index 0 is stale, index 1 is total.
        String titles[] = {"Stale", "Total"};
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Subscribe
    public void updateTabs(UpdateInventoryTabCountEvent event) {

        // Example: "updateStaleCount" with count 5 sets tab 0 to "Stale(5)"; other actions are
        // ignored.
        if (event.getAction().equals("updateStaleCount")) {

            tabLayout.getTabAt(0).setText("Stale(" + event.getCount() + ")");

        } else if (event.getAction().equals("updateTotalCount")) {

            tabLayout.getTabAt(1).setText("Total(" + event.getCount() + ")");

        }

    }

    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.new_call_voice_call_status));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.back_icon);
        actionBar.setTitle(getString(R.string.my_inventory));
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroexApp.eventBus.unregister(this);
        // Pending requests for this path are cancelled so their responses do not arrive after the
        // activity is gone.
        VolleyRequestManager.getInstance(this).cancelRequests("/secondary/broex/fastfox/closures/list/v1");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in_timeline);

    }

    @Subscribe
    public void showSnackBar(ShowSnackBarEvent event) {

        // Comparing from the literal means a null action is simply ignored.
        if ("showSnackbar".equals(event.getAction())) {

            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), event.getText(), Snackbar.LENGTH_LONG);
            snackbar.show();

        }

    }

}
