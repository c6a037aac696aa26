package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * Shows RateDialogFragment on the screen the user is on when the log-activity reply brings the
 * user's first rating.
 */
public class RatingDialogHelper {
    private static WeakReference<Activity> screen = new WeakReference<>(null);

    /** Follows the app's screen in front, for the dialog to be shown on. */
    public static void track(Application application) {
        new ActivityLifecycleTracker(application).register(new ActivityLifecycleTracker.ActivityLifecycleListener() {
            @Override
            public void onResumed(Activity activity) {
                screen = new WeakReference<>(activity);
            }

            @Override
            public void onPaused(Activity activity) {
                if (screen.get() == activity) {
                    screen.clear();
                }
            }
        });
    }

    /**
     * Only while no rating is stored yet, and only for a rating (>= 0). Called off the main thread,
     * so the dialog is shown from the main looper, on the screen then in front (none: no dialog).
     */
    public static void showRatingDialog(double rating) {
        if (AppPrefs.getUserRating() < 0 && rating >= 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = screen.get();
                    if (activity instanceof FragmentActivity && !activity.isFinishing()) {
                        RateDialogFragment fragment = new RateDialogFragment();
                        // Not cancelable, so the user has to act on the dialog to close it.
                        fragment.setCancelable(false);
                        fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "Rating_Congratulation_Dialog_Fragment");
                    }
                }
            });
        }
    }
}
