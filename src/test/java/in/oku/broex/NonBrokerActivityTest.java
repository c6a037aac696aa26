package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PrefDataHandler;

/** The account-verification gate: HomeActivity sends a logged-in broker who is not verified to NonBrokerActivity. */
@RunWith(RobolectricTestRunner.class)
public class NonBrokerActivityTest {

    @Test
    public void notVerifiedBrokerLandsOnNonBrokerScreen() {
        PrefDataHandler.getInstance().getEditor().clear().putString("phone", "919876543210").putString("token", "t")
                .putBoolean("login", true).putBoolean("profileUpdate", true).putBoolean("initDone", true)
                .putBoolean("notVerifiedBroker", false).commit();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().get();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NonBrokerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        NonBrokerActivity screen = Robolectric.buildActivity(NonBrokerActivity.class, next).setup().get();
        assertTrue(texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains("Account not verified"));
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
