/*
 * Shows a waiting screen while a sync runs: a Lottie loader plays, five dots light up one by one
 * on a six-second countdown that repeats, and a SyncFragment with no view is added under the tag
 * "SYNC_FRAGMENT". The public methods showError and openHome stop the loader and the timer.
 * showError swaps the main layout for the error stub, whose retry button reruns startSyncUi from
 * the start. openHome records the home page in AppPrefs and launches XELLHomeActivity. All view
 * lookups go through findCachedView, which keeps findViewById results in a map keyed by id.
 */
package in.oku.xell.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;

import in.oku.broex.OkuAppCompatActivity;
import in.oku.xell.R;
import in.oku.xell.home.XELLHomeActivity;

import java.util.HashMap;

import unnamed.AppPrefs;
import unnamed.LandingPage;

import unnamed.SyncFragment;
import kotlin.jvm.internal.Intrinsics;

public final class XELLSyncActivity extends OkuAppCompatActivity {

    /**
     * Created by startCountdown, restarted from its own onFinish, and cancelled by showError and
     * openHome.
     */
    private CountDownTimer countDownTimer;
    /**
     * Lazily inflated error layout: setting it VISIBLE inflates it the first time, and later
     * visibility calls on the stub are forwarded to the inflated view.
     */
    private ViewStub errorStub;
    /**
     * Maps a view id to the View found for it; created on first lookup.
     */
    private HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_xell_sync);
        // Must be looked up before startSyncUi, which dereferences the stub straight away.
        this.errorStub = (ViewStub)this.findViewById(R.id.xell_sync_es_vs);
        this.startSyncUi();
    }

    private final void startSyncUi() {
        // Also runs on retry, so it has to undo what showError did: show the main layout again and
        // hide the error view.
        ConstraintLayout mMainCL = (ConstraintLayout)this.findCachedView(R.id.mMainCL);
        Intrinsics.checkExpressionValueIsNotNull(mMainCL, "mMainCL");
        mMainCL.setVisibility(View.VISIBLE);
        ViewStub stub = this.errorStub;
        if (stub == null) {
            Intrinsics.throwNpe();
        }

        stub.setVisibility(View.GONE);
        // Clearing the dots first means a retry starts from an empty row rather than from wherever
        // the last run stopped.
        this.resetDots();
        this.startCountdown();
        // Each call adds a new SyncFragment, including each retry.
        this.addSyncFragment();
        ((LottieAnimationView)this.findCachedView(R.id.mKeyLoader)).playAnimation();
    }

    private final void resetDots() {
        ImageView mDotImage5 = (ImageView)this.findCachedView(R.id.mDotImage5);
        Intrinsics.checkExpressionValueIsNotNull(mDotImage5, "mDotImage5");
        mDotImage5.setBackground(ContextCompat.getDrawable(this, R.drawable.xell_login_entry_drawable));
        ImageView mDotImage4 = (ImageView)this.findCachedView(R.id.mDotImage4);
        Intrinsics.checkExpressionValueIsNotNull(mDotImage4, "mDotImage4");
        mDotImage4.setBackground(ContextCompat.getDrawable(this, R.drawable.xell_login_entry_drawable));
        ImageView mDotImage3 = (ImageView)this.findCachedView(R.id.mDotImage3);
        Intrinsics.checkExpressionValueIsNotNull(mDotImage3, "mDotImage3");
        mDotImage3.setBackground(ContextCompat.getDrawable(this, R.drawable.xell_login_entry_drawable));
        ImageView mDotImage2 = (ImageView)this.findCachedView(R.id.mDotImage2);
        Intrinsics.checkExpressionValueIsNotNull(mDotImage2, "mDotImage2");
        mDotImage2.setBackground(ContextCompat.getDrawable(this, R.drawable.xell_login_entry_drawable));
        ImageView mDotImage1 = (ImageView)this.findCachedView(R.id.mDotImage1);
        Intrinsics.checkExpressionValueIsNotNull(mDotImage1, "mDotImage1");
        mDotImage1.setBackground(ContextCompat.getDrawable(this, R.drawable.xell_login_entry_drawable));
    }

    private final void startCountdown() {
        // Runs for 6000 ms with a tick every 1000 ms. The cast applies before the division, so for
        // example 3400 ms left gives 3400 / 1000 = 3. A value that works out to 6 or 0 matches no
        // case and leaves the dots unchanged.
        this.countDownTimer = (new CountDownTimer(6000L, 1000L) {
            @Override
            public void onTick(long untilFinished) {
                // Fewer seconds left lights more dots, from dot 1 up to dot 5
                switch((int)untilFinished / 1000) {
                    // With about 1500 ms left the switch value is 1 and all five dots take the
                    // entering drawable. Each case also repaints every lower-numbered dot, so a
                    // skipped tick still leaves a continuous row.
                    case 1: {
                        ImageView mDotImage5 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage5);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage5, "mDotImage5");
                        mDotImage5.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        ImageView mDotImage4 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage4);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage4, "mDotImage4");
                        mDotImage4.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        ImageView mDotImage3 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage3);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage3, "mDotImage3");
                        mDotImage3.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        ImageView mDotImage2 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage2);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage2, "mDotImage2");
                        mDotImage2.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        ImageView mDotImage1 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage1);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage1, "mDotImage1");
                        mDotImage1.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        break;
                    }
                    // For example, 2400 ms left gives 2, which lights dots 1 to 4.
                    case 2: {
                        ImageView mDotImage4 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage4);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage4, "mDotImage4");
                        mDotImage4.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        ImageView mDotImage3 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage3);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage3, "mDotImage3");
                        mDotImage3.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        ImageView mDotImage2 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage2);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage2, "mDotImage2");
                        mDotImage2.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        ImageView mDotImage1 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage1);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage1, "mDotImage1");
                        mDotImage1.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        break;
                    }
                    case 3: {
                        ImageView mDotImage3 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage3);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage3, "mDotImage3");
                        mDotImage3.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        ImageView mDotImage2 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage2);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage2, "mDotImage2");
                        mDotImage2.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        ImageView mDotImage1 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage1);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage1, "mDotImage1");
                        mDotImage1.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        break;
                    }
                    case 4: {
                        ImageView mDotImage2 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage2);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage2, "mDotImage2");
                        mDotImage2.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        ImageView mDotImage1 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage1);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage1, "mDotImage1");
                        mDotImage1.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                        break;
                    }
                    // Case 5 comes from the first tick, just under 6000 ms left, and lights only
                    // dot 1. Being the last case, it needs no break.
                    case 5: {
                        ImageView mDotImage1 = (ImageView)XELLSyncActivity.this.findCachedView(R.id.mDotImage1);
                        Intrinsics.checkExpressionValueIsNotNull(mDotImage1, "mDotImage1");
                        mDotImage1.setBackground(ContextCompat.getDrawable(XELLSyncActivity.this, R.drawable.xell_login_entering_drawable));
                    }
                }

            }

            @Override
            public void onFinish() {
                // Clears the row and starts the same timer again, so the dot animation repeats
                // every six seconds until showError or openHome cancels it.
                XELLSyncActivity.this.resetDots();
                CountDownTimer timer = XELLSyncActivity.this.countDownTimer;
                if (timer == null) {
                    Intrinsics.throwNpe();
                }

                timer.start();
            }
        }).start();
    }

    private final void addSyncFragment() {
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "this.supportFragmentManager");
        // The two-argument add attaches the fragment without a container, so it never places a
        // view in this layout.
        SyncFragment syncFragment = SyncFragment.newInstance();
        supportFragmentManager.beginTransaction().add(syncFragment, "SYNC_FRAGMENT").commit();
    }

    public final void showError() {
        ((LottieAnimationView)this.findCachedView(R.id.mKeyLoader)).cancelAnimation();
        // Skips the cancel when startCountdown has not yet stored a timer.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        ViewStub stub = this.errorStub;
        if (stub == null) {
            Intrinsics.throwNpe();
        }

        // The first call inflates the error layout. Its views can only be found after this, which
        // is why the error text and retry button are fetched afterwards and null-checked.
        stub.setVisibility(View.VISIBLE);
        ConstraintLayout mainLayout = (ConstraintLayout)this.findCachedView(R.id.mMainCL);
        Intrinsics.checkExpressionValueIsNotNull(mainLayout, "mMainCL");
        mainLayout.setVisibility(View.GONE);
        TextView errorText = (TextView)this.findCachedView(R.id.mErrorTV);
        if (errorText != null) {
            errorText.setText(this.getString(R.string.sync_something_went_wrong));
        }

        Button retryButton = (Button)this.findCachedView(R.id.mRetryBTN);
        if (retryButton != null) {
            // The listener is set again on every error. A retry reruns the full start sequence:
            // layouts swapped back, dots reset, timer restarted, another SyncFragment added and
            // the loader replayed.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    XELLSyncActivity.this.startSyncUi();
                }
            });
        }

    }

    public final void openHome() {
        ((LottieAnimationView)this.findCachedView(R.id.mKeyLoader)).cancelAnimation();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        // Stores the landing page name before leaving, so the choice is saved before the home
        // activity starts.
        AppPrefs.PrefStore.setXellCurrentPage(LandingPage.XELL_HOME_PAGE.name());
        Intent intent = new Intent(this, XELLHomeActivity.class);
        // CLEAR_TOP removes any activities above an existing XELLHomeActivity in the task.
        // finish() then removes this sync screen, so back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Memoises findViewById by id. Autoboxed Integer keys are used for both get and put.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        // A missing entry and a cached null are handled the same way, so a view that did not exist
        // earlier, such as one inside the not-yet-inflated stub, is searched for again on the next
        // call.
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }
}
