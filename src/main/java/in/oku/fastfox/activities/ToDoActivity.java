package in.oku.fastfox.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import in.oku.broex.R;

import unnamed.AppUtils;

public class ToDoActivity extends AppCompatActivity {

    private TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_do);

        AppUtils.applyActivityTheme(this);

        setupToolbar();

        contentView = findViewById(R.id.content_view);

        String value = getIntent().getStringExtra("content");

        // API 24 and above use the fromHtml overload that takes mode flags. Older versions fall
        // back to the single-argument form, which those versions provide.
        if (Build.VERSION.SDK_INT >= 24) {
            contentView.setText(Html.fromHtml(value,
                    Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
        } else {
            contentView.setText(Html.fromHtml(value));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_white_24dp);
        actionBar.setTitle(getString(R.string.todos));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled as a back press so the custom exit animation is applied.
        if (item.getItemId() == android.R.id.home) {
            ToDoActivity.this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the closing transition after the activity finishes: no enter animation and a
        // slide-out-left exit.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_left);
    }
}
