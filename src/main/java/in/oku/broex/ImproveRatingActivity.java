/*
 * Shows the improve-rating layout under a toolbar whose up arrow closes the activity.
 * onStartSetup, loadData and refresh have empty bodies. Apart from inflating the layout, the only
 * work is setupToolbar, which onResume repeats each time the activity comes to the front.
 * onViewReady is also empty.
 */
package in.oku.broex;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import unnamed.BaseFragment;
import unnamed.ViewCreatedListener;

public class ImproveRatingActivity extends OkuAppCompatActivity implements ViewCreatedListener {
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_rating);

    }

    @Override
    public void onStart() {
        super.onStart();
        onStartSetup();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
        refresh();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() is followed by the superclass call, and its return value is passed on
            // unchanged.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above installs this toolbar, so getSupportActionBar returns its
        // bar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void onStartSetup() {
    }

    public void loadData() {
    }

    public void refresh() {
    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState, BaseFragment frag) {

    }

}
