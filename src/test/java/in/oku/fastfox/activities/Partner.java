package in.oku.fastfox.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import in.oku.broex.LoggedInUser;
import in.oku.broex.NewUser;
import in.oku.broex.TestApp;

import org.junit.rules.ExternalResource;

import unnamed.ActivityLogger;
import unnamed.AppPrefs;

/**
 * The fastfox jobs' user, as a test rule: the backend stand-in runs with LoggedInUser made a partner by the
 * server, and the app told so by its log-activity reply. The partner's inventories, customers and visits are the seed's.
 */
final class Partner extends ExternalResource {
    Backend backend;

    @Override
    protected void before() throws Exception {
        backend = NewUser.startBackend();
        LoggedInUser.create(backend).addProperty("part", true);
        NewUser.serveLocalServices();
        new ActivityLogger().logActivity("app_open", "initPage");
        TestApp.waitFor("the partner flag", AppPrefs::isAPartnerOrNot);
    }

    @Override
    protected void after() {
        backend.stop();
    }

    /** The activity's list once the app has filled it, laid out. */
    static RecyclerView loaded(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        TestApp.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        shown(list);
        return list;
    }

    /** The texts of the view and its children after laying it out on a phone's screen. */
    static String shown(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return texts(view, new StringBuilder()).toString();
    }

    private static StringBuilder texts(View v, StringBuilder out) {
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        } else if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
            out.append('[').append(((TextView) v).getText()).append(']');
        }
        return out;
    }
}
