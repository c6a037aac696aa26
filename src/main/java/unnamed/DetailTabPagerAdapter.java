/*
 * Feeds a ViewPager from two parallel lists held by reference, not copied: page n is fragments[n]
 * and its tab title is titles[n]. The page count comes from the fragment list alone, so the title
 * list must be at least as long or getPageTitle throws IndexOutOfBoundsException.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public final class DetailTabPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<TabFragment> fragments;
    private ArrayList<String> titles;


    @Override
    public Fragment getItem(int mPosition) {
        Object fragment = this.fragments.get(mPosition);
        Intrinsics.checkExpressionValueIsNotNull(fragment, "mFragmentList[mPosition]");
        return (Fragment)fragment;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int mPosition) {

        return this.titles.get(mPosition);
    }

    public DetailTabPagerAdapter(FragmentManager mFragmentManager,
                            ArrayList<TabFragment> mFragmentList,
                            ArrayList<String> mFragmentTitleList) {
        super(mFragmentManager);
        // Each argument is checked for null after the superclass is built, so a null list fails
        // here rather than at the first getItem or getCount.
        Intrinsics.checkParameterIsNotNull(mFragmentManager, "mFragmentManager");
        Intrinsics.checkParameterIsNotNull(mFragmentList, "mFragmentList");
        Intrinsics.checkParameterIsNotNull(mFragmentTitleList, "mFragmentTitleList");
        this.fragments = mFragmentList;
        this.titles = mFragmentTitleList;
    }
}
