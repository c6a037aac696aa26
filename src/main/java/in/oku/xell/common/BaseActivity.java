/*
 * Fragment activity base that adds profile fragments into a container view and caches view lookups
 * by id. addFragment forwards to commitFragment, which builds one transaction, optionally animates
 * it and puts it on the back stack, then commits it. findCachedView fills a map that lasts for the
 * life of the activity.
 */
package in.oku.xell.common;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

import unnamed.BaseProfileFragment;
import kotlin.jvm.internal.Intrinsics;

public class BaseActivity extends FragmentActivity {
    /**
     * Map from view id to the view found for it, created on the first findCachedView call.
     */
    private HashMap viewCache;
    public final void addFragment(BaseProfileFragment fragment, int layoutId, boolean allowBack) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.commitFragment(fragment, layoutId, allowBack, false);
    }

    private final void commitFragment(BaseProfileFragment fragment, int layoutId, boolean allowBack, boolean replace) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(fragmentTransaction, "supportFragmentManager.beginTransaction()");
        if (allowBack) {
            // enter animation resource
            fragmentTransaction.setCustomAnimations(2130772010, 0);
        }
        if (replace) {
            fragmentTransaction.replace(layoutId, fragment);
        } else {
            fragmentTransaction.add(layoutId, fragment);
        }

        // Only back-allowed transactions are recorded here, so pressing back can reverse this add.
        if (allowBack) {
            fragmentTransaction.addToBackStack((String)null);
        }
        fragmentTransaction.commit();
    }

    public View findCachedView(int layoutId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View)this.viewCache.get(layoutId);
        // A null lookup result is stored too, but it reads back as null, so a missing view is
        // searched for again on the next call.
        if (view == null) {
            view = this.findViewById(layoutId);
            this.viewCache.put(layoutId, view);
        }

        return view;
    }
}
