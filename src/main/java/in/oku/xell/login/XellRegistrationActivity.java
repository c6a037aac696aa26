/*
 * Runs a phone-number sign-up flow. A logo animation plays first, and its end picks the first
 * screen from a saved page name. Fragments report user actions back through CitySelectionView
 * callbacks. A submitted phone number requests an OTP and opens the OTP screen. A verified OTP for
 * a registered user marks the login and moves on to the business-area screen. Chosen cities and
 * localities are sent to the server, and then the sync activity starts. Server errors are
 * reported, then shown either on the matching fragment (found by tag) or in a snackbar.
 */
package in.oku.xell.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.AnimRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.xell.database.entity.City;
import in.oku.xell.model.LocalityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.AppPrefs;
import unnamed.BaseRegistrationFragment;
import unnamed.RegistrationBusinessAreaFragment;
import unnamed.CitySelectionViewModel;
import unnamed.DetailedThrowable;
import unnamed.ErrorReporter;
import kotlin.jvm.internal.Intrinsics;
import unnamed.KeyboardUtils;
import unnamed.LandingPage;
import unnamed.LocalityListFragment;
import unnamed.OtpVerificationFragment;
import unnamed.PhoneLoginFragment;
import unnamed.LoadingDialog;
import unnamed.CitySelectionView;
import unnamed.BroExRegistrationViewModel;
import unnamed.ResourceObserver;
import in.oku.broex.R;

/**
 * Being the animation listener lets the logo's end decide the first screen, and implementing
 * CitySelectionView lets fragments call the flow methods below.
 */
public final class XellRegistrationActivity extends AppCompatActivity
        implements Animation.AnimationListener, CitySelectionView {
    /**
     * Lazily created by findCachedView and never cleared. A null lookup is stored but comes back
     * as null, so it is looked up again next time.
     */
    private HashMap viewCache;
    private LoadingDialog loader;
    /**
     * Set by showError and read by showProgress to resend the code; while it is null a resend
     * request does nothing.
     */
    private String phoneNumber;
    private FirebaseAnalytics firebaseAnalytics;
    private Animation animLogo;
    private CitySelectionViewModel businessAreaViewModel;
    private BroExRegistrationViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558458);
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Both view models are scoped to this activity, so fragments that fetch them the same way
        // share their state, such as the city list.
        this.viewModel = ViewModelProviders.of(this).get(BroExRegistrationViewModel.class);
        this.businessAreaViewModel = ViewModelProviders.of(this).get(CitySelectionViewModel.class);
        this.loader = new LoadingDialog(this);
        this.animLogo = AnimationUtils.loadAnimation(this.getApplicationContext(), 2130772014);
        // The listener must be attached before animateLogo, because onAnimationEnd is the only
        // place the first fragment is shown.
        this.animLogo.setAnimationListener(this);
        this.animateLogo();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each BaseRegistrationFragment gets this activity as its callback, which is how the flow
        // methods below get called.
        super.onAttachFragment(fragment);
        if (fragment instanceof BaseRegistrationFragment) {
            ((BaseRegistrationFragment) fragment).setCallback(this);
        }
    }

    @Override
    public void showError(final String phone) {
        this.phoneNumber = phone;
        loader.show();
        viewModel.requestOtp(phone, "xell").observe(this, new ResourceObserver(new ResourceObserver.ResultCallback() {
            @Override
            public void onSuccess(@Nullable Object value) {
                this.handleResult((JSONObject) value);
            }

            public void handleResult(@Nullable JSONObject result) {
                loader.hide();
                viewModel.savePhone(phone);

                if (result == null) {
                    // Kotlin's throwNpe throws a NullPointerException, so a null response never
                    // reaches handleOtpResponse.
                    Intrinsics.throwNpe();
                }

                viewModel.handleOtpResponse(result);
                Bundle arguments = new Bundle();

                arguments.putString("phone", phone);
                OtpVerificationFragment otpFragment = new OtpVerificationFragment();

                otpFragment.setArguments(arguments);
                // Added rather than replaced, and put on the back stack, so the login fragment
                // stays underneath and Back or hideProgress returns to it; the "otp_fragment" tag
                // is what showErrorOnFragment looks up.
                XellRegistrationActivity.this.showFragment(otpFragment, true, Integer.valueOf(2130772010), false, "otp_fragment");
            }

            @Override
            public void onError(DetailedThrowable server) {
                loader.hide();
                handleError(server);
            }
        }));

    }

    @Override
    public void showMessage(String otp) {
        loader.show();
        viewModel.verifyOtp(otp, AppPrefs.PrefStore.getPhone(), "xell").observe(this, new ResourceObserver(new ResourceObserver.ResultCallback() {
            @Override
            public void onSuccess(@Nullable Object value) {
                this.handleResult((JSONObject) value);
            }

            public void handleResult(@Nullable final JSONObject result) {
                loader.hide();

                if (result == null) {
                    Intrinsics.throwNpe();
                }

                viewModel.handleLoginResponse(result);

                if (viewModel.isXellUserStatusValid(result)) {
                    viewModel.saveXellUser(result);

                    // Login is only marked after this second observation succeeds, not when
                    // verification itself succeeds.
                    viewModel.getOtpLiveData().observe(XellRegistrationActivity.this, new ResourceObserver(new ResourceObserver.ResultCallback() {
                        @Override
                        public void onSuccess(@Nullable Object value) {
                            this.handleResult((JSONObject) value);
                        }

                        public void handleResult(@Nullable JSONObject result) {
                            AppPrefs.PrefStore.setLogin(true);
                            // Saving this page means a later launch goes straight to
                            // RegistrationBusinessAreaFragment in onAnimationEnd instead of to phone login.
                            AppPrefs.PrefStore.setXellCurrentPage(LandingPage.XELL_CITY_PAGE.name());
                            // A null name clears every entry, so Back cannot return to the login
                            // or OTP screens once the business-area screen replaces them.
                            XellRegistrationActivity.this.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            XellRegistrationActivity.this.showFragment(new RegistrationBusinessAreaFragment(), false, null, true, null);
                        }

                        @Override
                        public void onError(DetailedThrowable server) {
                            loader.hide();
                            handleError(server);
                        }
                    }));
                } else {
                    // Unregistered user: the stored phone is dropped and the OTP screen is popped
                    // synchronously, so the message appears on the login fragment underneath.
                    firebaseAnalytics.logEvent("xen_unregistered_user", null);
                    AppPrefs.PrefStore.removeKey("phone");
                    XellRegistrationActivity.this.getSupportFragmentManager().popBackStackImmediate();
                    String text = XellRegistrationActivity.this.getResources().getString(2131820788);
                    showErrorOnFragment("login_fragment", text);
                }

            }

            @Override
            public void onError(DetailedThrowable server) {
                loader.hide();
                // A failure without a message only hides the loader and shows nothing.
                String serverMessage = null;
                if (server != null) {
                    serverMessage = server.getMessage();
                }

                if (serverMessage != null) {
                    // A "code_mismatch" detail keeps the user on the OTP screen with the message
                    // inline; every other error with a message goes to a snackbar through
                    // handleError.
                    if (Intrinsics.areEqual(server.getDetail(), "code_mismatch")) {
                        firebaseAnalytics.logEvent("xen_invalid_otp", null);
                        showErrorOnFragment("otp_fragment", serverMessage);
                    } else {
                        handleError(server);
                    }
                }

            }
        }));

    }

    @Override
    public void showProgress() {
        if (phoneNumber != null) {
            viewModel.requestOtp(phoneNumber, "xell").observe(this, new ResourceObserver(new ResourceObserver.ResultCallback() {
                @Override
                public void onSuccess(@Nullable Object value) {
                    this.handleResult((JSONObject) value);
                }

                public void handleResult(@Nullable JSONObject result) {
                    Toast.makeText(XellRegistrationActivity.this, XellRegistrationActivity.this.getResources().getString(2131820933), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(DetailedThrowable server) {
                    handleError(server);
                }
            }));

        }
    }

    @Override
    public void showCities(List<City> cityList) {
        // The cities are kept in the shared view model because showLocalities later reads them
        // from there, not from a parameter.
        this.businessAreaViewModel.setCities(cityList);
        LocalityListFragment localityFragment = new LocalityListFragment();

        // This uses a different container id from showFragment. It is back-stacked, so
        // hideProgress removes the locality list again.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(2130772010, 0).add(2131362364, localityFragment).addToBackStack(null).commit();
    }

    @Override
    public void showLocalities(final ArrayList<LocalityModel> localityList) {
        if (businessAreaViewModel.getCities() != null) {

            if (!businessAreaViewModel.getCities().isEmpty()) {
                viewModel.updateCityLocalities(businessAreaViewModel.getCities(), localityList).observe(this, new ResourceObserver(new ResourceObserver.ResultCallback() {
                    @Override
                    public void onSuccess(@Nullable Object value) {
                        this.handleResult((JSONObject) value);
                    }

                    public void handleResult(@Nullable JSONObject result) {
                        // The local user record is updated only after the server update succeeds.
                        viewModel.updateXellUserLocal(businessAreaViewModel.getCityIds(), localityList);
                        // The saved page becomes the sync page, so the city branch in
                        // onAnimationEnd no longer matches.
                        AppPrefs.PrefStore.setXellCurrentPage(LandingPage.XELL_SYNC_PAGE.name());
                        Intent intent = new Intent(XellRegistrationActivity.this, XELLSyncActivity.class);

                        XellRegistrationActivity.this.startActivity(intent);
                        // Finishing removes this activity, so Back from the sync screen cannot
                        // return to registration.
                        XellRegistrationActivity.this.finish();
                    }

                    @Override
                    public void onError(DetailedThrowable server) {
                        handleError(server);
                    }
                }));

            }
        }
    }

    @Override
    public void hideProgress() {
        // Pops the top back-stack entry, such as the OTP or locality screen, at once, then hides
        // the keyboard.
        this.getSupportFragmentManager().popBackStackImmediate();
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Reacts only to the logo animation. Neither first fragment is back-stacked, so Back from
        // it leaves the activity.
        if (Intrinsics.areEqual(animation, animLogo)) {
            // A saved XELL_CITY_PAGE means login finished earlier, so phone login is skipped.
            if (Intrinsics.areEqual(AppPrefs.PrefStore.getXellCurrentPage(), LandingPage.XELL_CITY_PAGE.name())) {
                this.showFragment(new RegistrationBusinessAreaFragment(), false, null, false, null);
            } else {
                // The "login_fragment" tag is what the unregistered-user path needs to show its
                // error.
                this.showFragment(new PhoneLoginFragment(), false, Integer.valueOf(2130771996), false, "login_fragment");
            }
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) { }

    public final void animateLogo() {
        // The logo view is fetched through the id cache, and the loaded animation is attached to
        // it.
        ImageView logoView = (ImageView) this.findCachedView(R.id.xell_logo);

        logoView.setVisibility(View.VISIBLE);
        logoView.setAnimation(this.animLogo);
    }

    /**
     * Parameter meanings: replaceExisting picks replace over add in the main container,
     * addBackstack makes the change undoable by Back, and a null enterAnim means no custom
     * animation. The exit animation is always none. For example, the OTP screen uses (true, anim,
     * false, "otp_fragment"): it is added, back-stacked and tagged. After login, the business-area
     * screen uses (false, null, true, null): it is replaced and not back-stacked.
     */
    private final void showFragment( Fragment fragment,
                                     boolean addBackstack,
                                    @AnimRes Integer enterAnim,
                                     boolean replaceExisting,
                                    @Nullable String tag) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (enterAnim != null) {
            fragmentTransaction.setCustomAnimations(enterAnim.intValue(), 0);
        }

        if (replaceExisting) {

            fragmentTransaction.replace(2131362363, fragment, tag);
        } else {
            fragmentTransaction.add(2131362363, fragment, tag);
        }

        if (addBackstack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commit();
    }

    /**
     * Only the OTP and phone login fragments can show inline errors. A missing tag or any other
     * fragment type drops the message silently.
     */
    private final void showErrorOnFragment(String tag, String message) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof OtpVerificationFragment) {
            ((OtpVerificationFragment) fragment).showError(message);
        } else if (fragment instanceof PhoneLoginFragment) {
            ((PhoneLoginFragment) fragment).showPhoneError(message);
        }

    }

    private final void showSnackbar( String message) {
        // The snackbar is anchored to the fragment container, found through the view cache.
        Snackbar snackbar = Snackbar.make((FrameLayout) this.findCachedView(R.id.fragment_container), message, Snackbar.LENGTH_SHORT);

        snackbar.show();
    }

    private final void handleError(DetailedThrowable throwable) {
        // The throwable is reported before any display, even when it has no message to show.
        ErrorReporter.report(throwable);
        String message = throwable != null ? throwable.getMessage() : null;
        if (message != null) {
            this.showSnackbar(throwable.getMessage());
        }

    }

    // Looks up views by id once and caches them.
    public View findCachedView(int viewId) {
        // Created on first use, so views can be looked up only after setContentView.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

}
