package in.oku.broex;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: a screen that comes to the front starts the user's session (and with it the
 * chat connection), which ends again when the app is trimmed from memory.
 */
public class OkuAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        BroexApp.startSession();
    }
}
