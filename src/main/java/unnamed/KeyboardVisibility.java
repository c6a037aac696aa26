/*
 * Detects the soft keyboard by comparing the visible window frame with the root view's height on
 * every global layout. The listener is called only when the visible state flips.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardVisibility {

    public interface KeyboardListener {
        void onVisibilityChanged(boolean visible);
    }

    public static void registerKeyboardListener(Activity activity, KeyboardListener listener) {
        // Uses the first child of the activity's content frame, which must exist or this call
        // fails.
        final View rootView = getRootContentView(activity);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private final Rect rect = new Rect();

            // Each registration keeps its own state and starts as hidden, so a first layout
            // without a keyboard reports nothing.
            private boolean visible = false;

            @Override
            public void onGlobalLayout() {
                rootView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = rootView.getRootView().getHeight();
                double keyboardHeight = screenHeight - rect.bottom;
                // Keyboard is considered visible when it covers more than 15% of the screen
                boolean isVisible = keyboardHeight > screenHeight * 0.15;
                if(isVisible == visible) {
                    return;
                }
                visible = isVisible;
                listener.onVisibilityChanged(visible);
            }
        });
    }

    private static View getRootContentView(Activity activity) {
        return ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
    }

}
