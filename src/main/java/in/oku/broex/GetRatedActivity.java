/*
 * Screen built on the activity_get_rated layout with an up-enabled toolbar. loadRatings runs on
 * each start, and refreshContent, setupViews and setupToolbar run on each resume, in that order.
 * Every one of these hooks has an empty body except setupToolbar, and onViewReady is empty as
 * well.
 */
package in.oku.broex;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import unnamed.BaseFragment;
import unnamed.ViewCreatedListener;

public class GetRatedActivity extends OkuAppCompatActivity implements ViewCreatedListener {
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_rated);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadRatings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is set up again on each resume, after content and views.
        refreshContent();
        setupViews();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen directly, without going through back handling.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void refreshContent(){

    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState, BaseFragment receiver){

    }

    public void setupToolbar(){
        this.toolbar = (Toolbar) this.findViewById(R.id.ct_tool_bar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setupViews(){

    }

    public void loadRatings(){

    }

}
