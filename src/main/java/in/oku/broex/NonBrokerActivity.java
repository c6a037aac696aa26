package in.oku.broex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown instead of the home screen while the account is not a verified broker (log-activity field
 * "is_verified" false, or a server answer with err "bad_user"). It only tells the user so; the app
 * has nothing else to offer such an account.
 */
public class NonBrokerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_broker);
    }
}
