/*
 * Shows a full-width dialog pinned to the bottom of the screen with cancel and proceed controls.
 * It reports the user's choice to the target fragment by calling its onActivityResult with the
 * target request code, and logs a matching analytics event for each outcome. The cancel control
 * and any other cancellation both pass through onCancel, so they share one reporting path. Views
 * are found once and kept in a map until onDestroyView empties it.
 */
package unnamed;

import android.app.Dialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public final class AddAreaDialog extends DialogFragment {
    /**
     * Maps a view id to the view found for it; findCachedView creates it on first use, and it is
     * emptied rather than dropped when the view is destroyed.
     */
    private HashMap viewCache;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // A theme of 0 keeps the default dialog theme and only removes the title bar.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        return inflater.inflate(2131558541, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        Window window;
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            window = dialog.getWindow();
        } else {
            window = null;
        }
        // The dialog's window exists by this callback; -1 and -2 are MATCH_PARENT width and
        // WRAP_CONTENT height.
        window.setLayout(-1, -2);
        dialog = this.getDialog();
        if (dialog != null) {
            window = dialog.getWindow();
        } else {
            window = null;
        }
        window.setGravity(Gravity.BOTTOM);
        dialog = this.getDialog();
        if (dialog != null) {
            window = dialog.getWindow();
        } else {
            window = null;
        }
        window.getAttributes().windowAnimations = 2131886319;
        dialog = this.getDialog();
        if (dialog != null) {
            window = dialog.getWindow();
        } else {
            window = null;
        }
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this.getContext(), 2131099947)));
        ((RelativeLayout)this.findCachedView(R.id.cancelRL)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                // cancel, unlike dismiss, triggers onCancel, which sends RESULT_CANCELED and logs
                // the cancel event.
                final Dialog dialog = AddAreaDialog.this.getDialog();
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
        ((TextView)this.findCachedView(R.id.proceedTV)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                final Fragment targetFragment = AddAreaDialog.this.getTargetFragment();
                // The target fragment tells proceed apart from cancel by this code alone, since no
                // data Intent is sent.
                targetFragment.onActivityResult(AddAreaDialog.this.getTargetRequestCode(), Activity.RESULT_OK, null);
                FirebaseAnalytics.getInstance(AddAreaDialog.this.getActivity()).logEvent("feed_addarea", null);
            }
        });
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        final Fragment targetFragment = this.getTargetFragment();
        // The counterpart of the RESULT_OK sent by the proceed button.
        targetFragment.onActivityResult(this.getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        FirebaseAnalytics.getInstance(this.getActivity()).logEvent("feed_addarea_cancel", null);
    }

    /**
     * Returns null without caching anything when there is no view hierarchy yet or any more. A
     * null from findViewById is stored, but it reads as a miss, so the lookup is repeated on the
     * next call.
     */
    public View findCachedView(final int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Object, View>();
        }
        View cachedView = (View)this.viewCache.get(id);
        if (cachedView == null) {
            final View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            cachedView = rootView.findViewById(id);
            this.viewCache.put(id, cachedView);
        }
        return cachedView;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops a recreated view from being served views from the destroyed
        // hierarchy.
        this.clearViewCache();
    }
}
