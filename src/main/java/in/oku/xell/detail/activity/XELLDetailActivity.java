/*
 * Opens a project detail screen. On creation it inflates the layout, gets a DetailViewModel scoped
 * to this activity and adds a ProjectDetailFragment that carries the project id from the launching
 * intent. Every fragment passed to showFragment is added to the same container and pushed onto the
 * back stack. Back press closes the activity once only the first entry is left, so the user never
 * sees an empty container.
 */
package in.oku.xell.detail.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import in.oku.xell.R;

import unnamed.DetailViewModel;
import unnamed.ProjectDetailFragment;
import kotlin.jvm.internal.Intrinsics;

public final class XELLDetailActivity extends XELLParentActivity {
    private DetailViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.xell_detail_acitvity);
        this.initViewModel();
        this.showProjectFragment();
    }

    private final void initViewModel() {
        this.viewModel = ViewModelProviders.of(this).get(DetailViewModel.class);
    }

    private final void showProjectFragment() {
        Bundle bundle = new Bundle();
        // The id is forwarded under the same key it arrived with; if the intent lacks the extra,
        // null is stored and the fragment receives that.
        bundle.putString("xell_feed_project_id", this.getIntent().getStringExtra("xell_feed_project_id"));
        ProjectDetailFragment projectFragment = new ProjectDetailFragment();
        projectFragment.setArguments(bundle);
        this.showFragment(projectFragment);
    }

    /**
     * Obtains the view model lazily if initViewModel has not run yet; ViewModelProviders hands
     * back the same instance for this activity on every call.
     */
    public final DetailViewModel getViewModel() {
        DetailViewModel current = this.viewModel;
        if(current != null) {
            if(current == null) {
                Intrinsics.throwNpe();
            }
        } else {
            this.viewModel = ViewModelProviders.of(this).get(DetailViewModel.class);
            current = this.viewModel;
            if(current == null) {
                Intrinsics.throwNpe();
            }
        }
        return current;
    }

    public final void showFragment(Fragment mTargetFragment) {
        Intrinsics.checkParameterIsNotNull(mTargetFragment, "mTargetFragment");
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(fragmentTransaction, "supportFragmentManager.beginTransaction()");
        // Only the initial project fragment appears without animation; any other fragment slides
        // in from the right while the current one slides out left.
        if(!(mTargetFragment instanceof ProjectDetailFragment)) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        // The fragment's toString() is used as its tag, and add() keeps earlier fragments beneath
        // it rather than replacing them.
        fragmentTransaction.add(R.id.xell_detail_parent_fl, mTargetFragment, "" + mTargetFragment);
        fragmentTransaction.addToBackStack((String)null);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
        // A count of 1 means only the first project fragment remains; popping it would leave an
        // empty container, so the activity finishes instead.
        if(supportFragmentManager.getBackStackEntryCount() == 1) {
            this.finish();
        } else {
            super.onBackPressed();
        }
    }
}
