/*
 * Shows the visiting-card layout, stores two launch extras in public fields and logs the screen to
 * Firebase Analytics on each resume.
 */
package in.oku.broex;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.BaseFragment;
import unnamed.ViewCreatedListener;

public class VisitingCardActivity extends OkuAppCompatActivity implements ViewCreatedListener{
    private FirebaseAnalytics analytics;
    public boolean openCameraDirectly;
    public String nextAction = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_visiting_card);
        openCameraDirectly = getIntent().getBooleanExtra("OPEN_CAMERA_DIRECTLY", false);
        // getStringExtra returns null when "NEXT_ACTION" is absent, replacing the "" default.
        nextAction = getIntent().getStringExtra("NEXT_ACTION");



    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs "OnboardingVC" on every resume, including returns from other activities.
        analytics.setCurrentScreen(this,"OnboardingVC", null);
    }

    @Override
    public void onViewReady(View v, Bundle savedInstance, BaseFragment fragment) {

    }


}
