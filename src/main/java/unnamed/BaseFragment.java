/*
 * Base fragment that stays registered on the app-wide event bus while it is attached. It keeps the
 * host activity as okuListener when the activity implements ViewCreatedListener, and it runs the
 * overridable loadData each time a view pager marks it visible to the user.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import in.oku.broex.BroexApp;

public class BaseFragment extends Fragment {
    public static Boolean isProfile;
    public static String user_id;
    public static String user_name;
    protected ViewCreatedListener okuListener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof ViewCreatedListener) {
            okuListener = (ViewCreatedListener)activity;
        }
        // Each attach registers once, and onDetach undoes it, so bus events reach the fragment
        // only while it is attached.
        BroexApp.eventBus.register(this);
    }

    /**
     * Fragment view pager delegates here
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadData();
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
        BroexApp.eventBus.unregister(this);
    }

    public void loadData(){

    }
}
