/*
 * Opens XellProfileActivity two ways. Opened plainly, it shows the profile and then personal
 * details after a tap. With FRAGMENT_TYPE set to SHOW_HELP, it shows contact details and a mail
 * button. top() reads whichever fragment fragment_container holds, and text() reads a TextView
 * from it. A registered mail app lets the help test check the email intent inside the chooser.
 */
package in.oku.xell.profile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.broex.NewUser;
import in.oku.broex.R;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;
import in.oku.xell.XellUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPrefs;
import unnamed.ProfileMenuItem;

/** My Xell profile (personal details) and help / contact. */
@RunWith(RobolectricTestRunner.class)
public class XellProfileActivityTest {
    @Rule
    public final StandIn server = new StandIn(XellUser::create);

    /**
     * Looked up again at each use, so it reflects what the container shows after a tap.
     */
    private static Fragment top(XellProfileActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsMyDetailsAndHelp() {
        // as the Xell home's toolbar action_profile opens it
        XellProfileActivity activity = Robolectric.buildActivity(XellProfileActivity.class).setup().get();
        // Waits for both the fragment and its view, since text() calls requireView, which throws
        // while the view is not created.
        TestApp.waitFor("the profile", () -> top(activity) != null && top(activity).getView() != null);
        assertEquals("Amit Verma", text(top(activity), R.id.nameTV));
        // The profile saved to prefs carries the same support address the help screen shows.
        assertTrue(AppPrefs.PrefStore.getXellUserProfile().contains("support@xell.example"));

        top(activity).requireView().findViewById(R.id.personalDetailsTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = top(activity).requireView().findViewById(R.id.detailFieldsRV);
        TestApp.layOut(rv);
        // Rows 0 and 1 of the details list hold the name and the phone with a leading plus.
        assertEquals("Amit Verma", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fieldValTV)).getText().toString());
        assertEquals("+" + NewUser.PHONE, ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fieldValTV)).getText().toString());
    }

    @Test
    public void helpFromTheDrawerShowsTheContactsAndMailsSupport() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XellProfileActivity.class)
                .putExtra("FRAGMENT_TYPE", ProfileMenuItem.SHOW_HELP);
        XellProfileActivity activity = Robolectric.buildActivity(XellProfileActivity.class, intent).setup().get();
        TestApp.waitFor("help", () -> top(activity) != null && top(activity).getView() != null);
        assertEquals("support@xell.example", text(top(activity), R.id.contactEmailTV));
        assertEquals("+911140000001", text(top(activity), R.id.contactPhoneTV));

        // Registers an app that answers message/rfc822 sends before the mail button is tapped.
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);
        top(activity).requireView().findViewById(R.id.mailBtn).performClick();
        // The started intent is a chooser; the email itself is its EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@xell.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
