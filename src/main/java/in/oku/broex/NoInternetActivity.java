/*
 * Full-screen notice shown when there is no connection, reporting the user's choice through string
 * events on the app event bus. Retry checks connectivity and, only when online, posts "retryClick"
 * and closes. Cancel and back post "cancelClick" and close, while the settings link opens the
 * system wireless settings. setListeners uses the views found in initViews, so initViews has to
 * run first. The bus registration made in onCreate is removed in onDestroy.
 */
package in.oku.broex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.oku.management.OkuAppCompatStructuredActivity;

import unnamed.AppUtils;

public class NoInternetActivity extends OkuAppCompatStructuredActivity
{


    TextView cancelText, settingsText;
    Button retryButton;

    public static void launch(Context context)
    {
        Intent intent = new Intent(context, NoInternetActivity.class);
        context.startActivity(intent);


    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BroexApp.eventBus.register(this);
        setContentView(R.layout.activity_no_internet);
    }

    @Override
    public void onConnected()
    {

    }

    @Override
    public void onDisconnected()
    {

    }

    @Override
    public void initViews()
    {

        retryButton = findViewById(R.id.retry_button);
        settingsText = findViewById(R.id.settings_text_view);
        cancelText = findViewById(R.id.cancel);

    }

    @Override
    public void setListeners()
    {
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // While still offline the screen stays open and only a toast is shown.
                if (!AppUtils.isNetworkAvailable(NoInternetActivity.this))
                {
                    Toast.makeText(NoInternetActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    return;
                } else
                {
                    // Subscribers receive a plain String, so they must match on "retryClick" or
                    // "cancelClick".
                    BroexApp.eventBus.post("retryClick");
                    finish();
                }

            }
        });
        settingsText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });
        setupCancelButton();

    }
    private void setupCancelButton()
    {
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
                BroexApp.eventBus.post("cancelClick");
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Leaving with back is reported the same way as tapping cancel.
        super.onBackPressed();
        finish();
        BroexApp.eventBus.post("cancelClick");

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        BroexApp.eventBus.unregister(this);
    }

}
