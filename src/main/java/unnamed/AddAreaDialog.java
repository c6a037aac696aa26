package unnamed;

import android.app.Dialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
    private HashMap viewCache;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(final LayoutInflater b, final ViewGroup viewGroup, final Bundle bundle) {
        return b.inflate(2131558541, viewGroup, false);
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        Window window;
        final Dialog dialog = this.getDialog();
        if (dialog != null) {
            window = dialog.getWindow();
        } else {
            window = null;
        }
        // Full width (MATCH_PARENT) and content height (WRAP_CONTENT), combined with bottom
        // gravity below, makes the dialog sit as a strip along the bottom of the screen.
        window.setLayout(-1, -2);
        final Dialog dialog2 = this.getDialog();
        if (dialog2 != null) {
            window = dialog2.getWindow();
        } else {
            window = null;
        }
        window.setGravity(Gravity.BOTTOM);
        final Dialog dialog3 = this.getDialog();
        if (dialog3 != null) {
            window = dialog3.getWindow();
        } else {
            window = null;
        }
        window.getAttributes().windowAnimations = 2131886319;
        final Dialog dialog4 = this.getDialog();
        if (dialog4 != null) {
            window = dialog4.getWindow();
        } else {
            window = null;
        }
        window.setBackgroundDrawable((Drawable)new ColorDrawable(ContextCompat.getColor(this.getContext(), 2131099947)));
        ((RelativeLayout)this.findCachedView(R.id.cancelRL)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                final Dialog dialog = AddAreaDialog.this.getDialog();
                if (dialog != null) {
                    // Cancelling rather than dismissing routes through onCancel, so the cancel
                    // button reports the cancelled result and logs the cancel event exactly as a
                    // back press or outside tap does.
                    dialog.cancel();
                }
            }
        });
        ((TextView)this.findCachedView(R.id.proceedTV)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                final Fragment targetFragment = AddAreaDialog.this.getTargetFragment();
                // The target fragment tells proceed apart from cancel by this code alone, since no
                // data Intent is sent.
                targetFragment.onActivityResult(AddAreaDialog.this.getTargetRequestCode(), Activity.RESULT_OK, null);
                FirebaseAnalytics.getInstance((Context)AddAreaDialog.this.getActivity()).logEvent("feed_addarea", (Bundle)null);
            }
        });
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        final Fragment targetFragment = this.getTargetFragment();
        // The counterpart of the RESULT_OK sent by the proceed button.
        targetFragment.onActivityResult(this.getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        FirebaseAnalytics.getInstance((Context)this.getActivity()).logEvent("feed_addarea_cancel", (Bundle)null);
    }

    /**
     * Returns null until the fragment's view exists. A null lookup is stored but read back as a
     * miss, so it is retried on the next call.
     */
    public View findCachedView(final int n) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Object, View>();
        }
        View cachedView;
        final View view = cachedView = (View)this.viewCache.get(n);
        if (view == null) {
            final View view2 = this.getView();
            if (view2 == null) {
                return null;
            }
            cachedView = view2.findViewById(n);
            this.viewCache.put(n, cachedView);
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
        // Cached views belong to the view hierarchy being destroyed. Clearing them keeps a
        // recreated view from being served stale widgets.
        this.clearViewCache();
    }
}
