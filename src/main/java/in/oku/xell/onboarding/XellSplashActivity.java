package in.oku.xell.onboarding;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.oku.broex.HomeActivity;
import in.oku.xell.home.XELLHomeActivity;
import in.oku.xell.login.XELLSyncActivity;
import in.oku.xell.login.XellRegistrationActivity;

import unnamed.AppPrefs;
import unnamed.LandingPage;
import unnamed.XellUserHelper;

/**
 * Entry screen: sends the user on to the page they have reached and finishes. A Xell user goes to
 * the page stored in xellCurrentPage (home, sync, or else registration, which itself resumes at the
 * city page); anyone else goes to the main-app home, which routes users who are not onboarded yet, in the
 * "broex" flow unless a flow is set already.
 * Both home screens are told they were opened from the splash, so they log the app open.
 */
public class XellSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent next;
        if (XellUserHelper.isXellUser()) {
            String page = AppPrefs.PrefStore.getXellCurrentPage();
            if (LandingPage.XELL_HOME_PAGE.name().equals(page)) {
                next = new Intent(this, XELLHomeActivity.class);
                next.putExtra("sourceScreen", "source_splash");
            } else if (LandingPage.XELL_SYNC_PAGE.name().equals(page)) {
                next = new Intent(this, XELLSyncActivity.class);
            } else {
                next = new Intent(this, XellRegistrationActivity.class);
            }
        } else {
            if (AppPrefs.getFlow().isEmpty()) {
                AppPrefs.PrefStore.setFlow("broex");
            }
            next = new Intent(this, HomeActivity.class);
            next.putExtra("sourceScreen", "source_splash");
        }
        startActivity(next);
        finish();
    }
}
