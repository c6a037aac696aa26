package in.oku.fastfox.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import in.oku.broex.LoggedInUser;
import in.oku.broex.NewUser;
import in.oku.broex.TestApp;

import unnamed.ActivityLogger;
import unnamed.AppPrefs;

/** The fastfox jobs' user: LoggedInUser made a partner by the server, and the app told so by its log-activity reply. */
final class Partner {
    private Partner() {
    }

    /** Starts the backend stand-in with a partner signed in; the partner's inventories are the seed's. */
    static Backend start() throws Exception {
        Backend backend = NewUser.startBackend();
        LoggedInUser.create(backend).addProperty("part", true);
        NewUser.serveLocalServices();
        new ActivityLogger().logActivity("app_open", "initPage");
        TestApp.waitFor("the partner flag", AppPrefs::isAPartnerOrNot);
        return backend;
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
