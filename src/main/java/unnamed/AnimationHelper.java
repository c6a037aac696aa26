/*
 * Plays resource-loaded view animations and ties side effects to their start and end: showing a
 * view while an optional button is disabled, or hiding a view and then popping the back stack or
 * removing a fragment. Each method attaches its listener before starting the animation, so every
 * callback fires.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class AnimationHelper {

    /**
     * Makes target visible and slides it up over 300 ms. button may be null; it is disabled at
     * start, then re-enabled both by the end callback and by a delayed post of the same 300 ms.
     */
    public static void showViewAnimated(final View button, Context context, final View target) {
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.slide_up_anim);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                if(button != null) {
                    button.setEnabled(false);
                }
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if(button != null) {
                    button.setEnabled(true);
                }
            }
        });

        // Replaces any duration declared in the animation resource.
        fadeIn.setDuration(300);
        target.startAnimation(fadeIn);
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(button != null) {
                    button.setEnabled(true);
                }
            }
        }, 300);

    }



    /**
     * The view is set GONE and its whole subtree disabled as soon as the animation starts. When
     * popBack is true, context must be a FragmentActivity, because the end callback casts it to
     * pop the back stack synchronously.
     */
    public static void hideViewAnimated(Context context, boolean popBack, View view) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.slide_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                PropertyUtils.setViewTreeEnabled(view, false);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (popBack) {
                    ((FragmentActivity)context).getSupportFragmentManager().popBackStackImmediate();
                }
            }
        });
        view.startAnimation(fadeOut);
    }

    public static void hideFragmentAnimated(Context context, final FragmentManager fragmentManager, final Fragment fragment, View view) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.slide_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                PropertyUtils.setViewTreeEnabled(view, false);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The fragment is removed only after the animation finishes; commit schedules the
                // removal rather than running it at once.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        });
        view.startAnimation(fadeOut);
    }

}
