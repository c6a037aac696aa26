/*
 * Hosts an uptime inventory list fragment, passing it the optional "q" intent extra. The toolbar
 * title depends on whether "q" is set. The title is kept in actionBarTitle and reapplied in
 * onPrepareOptionsMenu each time the menu is invalidated. showFragment and onBackPressed both set
 * the field and then invalidate the menu, so the bar shows the stored title after each fragment
 * change or back press.
 */
package in.oku.fastfox.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import in.oku.broex.OkuAppCompatActivity;
import in.oku.broex.R;

import unnamed.AppUtils;
import unnamed.UpTimeInventoryListFragment;

public class UptimeVisitsActivity extends OkuAppCompatActivity {
    private FragmentManager fragmentManager;
    /**
     * The title that onPrepareOptionsMenu writes to the action bar. It is null until showFragment
     * first sets it.
     */
    private String actionBarTitle;
    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_todo);

        AppUtils.applyActivityTheme(this);

        query = getIntent().getStringExtra("q");

        UpTimeInventoryListFragment fragment = new UpTimeInventoryListFragment();

        //Passing the query to the fragment
        Bundle bundle = new Bundle();
        bundle.putString("q", query);
        fragment.setArguments(bundle);

        // The same root title goes to the toolbar and to showFragment, which stores it for later
        // menu passes.
        if (TextUtils.isEmpty(query)) {
            setupToolbar(getString(R.string.my_uptime));
            showFragment(fragment, false, getString(R.string.my_uptime));
        } else {
            setupToolbar(getString(R.string.customer_x_uptime));
            showFragment(fragment, false, getString(R.string.customer_x_uptime));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reapplied on every menu preparation, so the stored title replaces any title set
        // elsewhere once the menu is invalidated.
        UptimeVisitsActivity.this.getSupportActionBar().setTitle(actionBarTitle);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Resets to the root title chosen from "q", as in onCreate, and invalidates the menu
        // before going back. For example, with an empty "q" the bar shows my_uptime after any back
        // press that stays in this activity.
        if (TextUtils.isEmpty(query)) {
            actionBarTitle = getString(R.string.my_uptime);
        } else {
            actionBarTitle = getString(R.string.customer_x_uptime);

        }
        invalidateOptionsMenu();
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_left);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showFragment(Fragment fragment, boolean addToBackStack, String actionBarTitle) {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out,
                R.anim.nothing, R.anim.slide_out_left);
        fragmentTransaction.replace(R.id.content_layout, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commit();
        // Stores the title after the commit and invalidates the menu, so the next menu preparation
        // shows the title that goes with this fragment.
        this.actionBarTitle = actionBarTitle;
        invalidateOptionsMenu();
    }

}
