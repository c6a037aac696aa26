/*
 * Checks InfoActivity's intro pager and both ways out of it to RegistrationActivity. One is skip
 * from the first page. The other is the get-started button on the last page, where skip is hidden.
 * In both cases the activity must be finishing afterwards.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The intro a new user is sent to, and the way on to registration. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /** Opened as HomeActivity.handleIntent opens it for a user who has not logged in. */
    private InfoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        // Idles so the pager's fragments exist before page() looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Finds a page by the tag FragmentPagerAdapter gives its fragments, android:switcher:<pager
     * id>:<position>. If that page has not been created, findFragmentByTag returns null and
     * getView throws.
     */
    private static View page(InfoActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    @Test
    public void skipFromTheFirstPageOpensRegistration() {
        InfoActivity activity = open();
        TextView text = page(activity, 0).findViewById(R.id.layout_intro_textView);
        assertTrue(text.getText().toString().startsWith("Join the broker network"));

        // Skip is tapped on the first page, with no paging beforehand.
        activity.findViewById(R.id.skip_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastPageHidesSkipAndGetStartedOpensRegistration() {
        InfoActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        // Jumping to page 3 without smooth scrolling, then idling, creates the last page and
        // updates the skip button.
        shadowOf(Looper.getMainLooper()).idle();
        // INVISIBLE rather than GONE means the hidden button still takes up its space in the
        // layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.skip_btn).getVisibility());

        View last = page(activity, 3);
        assertTrue(((TextView) last.findViewById(R.id.layout_intro_textView)).getText().toString()
                .startsWith("Get notified of relevant"));
        last.findViewById(R.id.intro_page_fragment4_getStartedButton).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
