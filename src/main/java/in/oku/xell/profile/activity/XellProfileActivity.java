/*
 * Shows one section of the user's profile, using the user returned by UserViewModel, in the
 * fragment container 2131362363. onCreate first reads the section from the intent extra
 * "FRAGMENT_TYPE", then creates the view model and loading dialog, then observes the user. This
 * order matters: the observer needs the view model, and on success it uses the section that was
 * read first. When a user arrives it is kept in a field, and onMenuItemSelected adds the matching
 * fragment. Each ProfileMenuFragment gets this activity as its listener when it is attached, so
 * its menu taps come back through that same method.
 */
package in.oku.xell.profile.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;

import in.oku.xell.common.BaseActivity;
import in.oku.xell.model.DetailField;
import in.oku.xell.profile.model.XellUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppPrefs;
import unnamed.DetailedThrowable;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ProfileContactFragment;
import unnamed.ProfileDetailsFragment;
import unnamed.ProfileMenuFragment;
import unnamed.ProfileMenuItem;
import unnamed.ProfileMenuListener;
import unnamed.LoadingDialog;
import in.oku.broex.R;
import unnamed.ResourceObserver;
import unnamed.UserViewModel;

public final class XellProfileActivity extends BaseActivity implements ProfileMenuListener {

    private UserViewModel viewModel;
    private LoadingDialog loader;
    /**
     * Null until the view model delivers a user; the detail sections read their lists from it.
     */
    private XellUser user;
    /**
     * Created on first use by findCachedView, which is the only method that fills it.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Stays on the profile menu when the intent carries no section; it also decides the last
     * argument passed for the help fragment.
     */
    private ProfileMenuItem fragmentType = ProfileMenuItem.PROFILE_ATTRIBUTE;

    /**
     * Every section is added into the same container 2131362363. The profile menu passes false as
     * the last argument and the two detail sections pass true; help passes false only when help is
     * the section read from the intent, so in that case it gets the same argument as the top-level
     * menu.
     */
    @Override
    public void onMenuItemSelected(ProfileMenuItem type) {

        ArrayList<DetailField> details;
        switch (type) {
            case PROFILE_ATTRIBUTE:
                String title = getString(2131820995); // R.string.profile
                addFragment(ProfileMenuFragment.Companion.newInstance(title), 2131362363, false);
                break;
            case PERSONAL_DETAILS:
                title = getString(2131820946); // R.string.personal_details
                // If no user has loaded yet, or the user has no list for this section,
                // Intrinsics.throwNpe throws a NullPointerException instead of adding a fragment;
                // the other two detail cases behave the same way.
                details = user != null ? user.getPersonalDetails() : null;
                if (details == null)
                    Intrinsics.throwNpe();
                addFragment(ProfileDetailsFragment.Companion.newInstance(title, details), 2131362363, true);
                break;
            case DEMOGRAPHIC_DETAILS:
                title = getString(2131820751); // R.string.demographic_details
                details = user != null ? user.getDemographicDetails() : null;
                if (details == null)
                    Intrinsics.throwNpe();
                addFragment(ProfileDetailsFragment.Companion.newInstance(title, details), 2131362363, true);
                break;
            case SHOW_HELP:
                title = getString(2131820882); // R.string.menu_help_support
                details = user != null ? user.getHelpDetails() : null;
                if (details == null)
                    Intrinsics.throwNpe();
                addFragment(ProfileContactFragment.Companion.newInstance(title, details), 2131362363, (fragmentType != ProfileMenuItem.SHOW_HELP));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(2131558705);

        readFragmentType();
        initViewModel();
        observeUser();
    }

    private void initViewModel() {

        ViewModel model = ViewModelProviders.of(this)
                .get(UserViewModel.class);

        viewModel = (UserViewModel) model;
        loader = new LoadingDialog(this);
    }

    /**
     * Any non-null extra is cast straight to ProfileMenuItem, so an extra of some other
     * Serializable type throws ClassCastException here.
     */
    private void readFragmentType() {

        Serializable serializable = getIntent().getSerializableExtra("FRAGMENT_TYPE");

        if (serializable != null)
            fragmentType = (ProfileMenuItem) serializable;
    }

    private void observeUser() {

        // True when the stored profile string is empty, so the loading dialog is shown only when
        // nothing is stored yet; with a stored profile, the fragment is added without a dialog
        // once the user arrives.
        boolean isLoggedIn = AppPrefs.PrefStore.getXellUserProfile().length() == 0;
        if (isLoggedIn && loader != null)
            loader.show();

        // The ResourceObserver wrapper is registered through a raw Observer cast and reports to
        // the two callbacks below.
        viewModel.getUser().observe(this, (Observer)
                new ResourceObserver<>(new ResourceObserver.ResultCallback<XellUser>() {
                    @Override
                    public void onSuccess(XellUser best) {

                        if (loader != null)
                            loader.hide();

                        user = best;
                        // Each delivered user shows the section chosen by the intent, not
                        // whichever menu item was tapped last.
                        onMenuItemSelected(fragmentType);
                    }

                    @Override
                    public void onError(DetailedThrowable throwable) {

                        // The error appears as a short snackbar anchored on the fragment
                        // container, which is looked up through findCachedView.
                        if (loader != null)
                            loader.hide();

                        // A null throwable or message shows the text "null".
                        Snackbar.make(findCachedView(R.id.fragment_container),
                                String.valueOf(throwable == null ? null : throwable.getMessage()), Snackbar.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Setting the listener on attach also covers menu fragments the system restores after
     * recreation, because those are attached again too.
     */
    @Override public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);


        if (fragment instanceof ProfileMenuFragment)
            ((ProfileMenuFragment) fragment).setListener(this);
    }

    /**
     * Looks up each id once and keeps the view under that id. A lookup that finds nothing stores
     * null, which counts as a miss next time, so that id is searched again.
     */
    @Override
    public View findCachedView(int id) {
        if (viewCache == null)
            viewCache = new HashMap<>();

        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
