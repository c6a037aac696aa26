/*
 * Shows a LoadingDialog on a bare Activity given AppTheme and checks that it is showing and that
 * its content view tree contains a ProgressBar, searched recursively.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    @Test
    public void showsItsLayoutByPinnedIdInTheAppTheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the dialog is built, so the dialog is created from AppTheme.
        activity.setTheme(in.oku.broex.R.style.AppTheme);
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        View content = dialog.findViewById(android.R.id.content);
        assertNotNull(content);
        assertTrue(findProgress(content));
    }

    /**
     * Depth-first search that stops at the first ProgressBar; a view that is neither a ProgressBar
     * nor a ViewGroup yields false.
     */
    private static boolean findProgress(View v) {
        if (v instanceof ProgressBar) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (findProgress(g.getChildAt(i))) return true;
        }
        return false;
    }
}
