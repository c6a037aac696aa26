/*
 * Supplies a fixed list of fragments to a ViewPager as tabs, with each tab's title taken from a
 * separately set array at the same position.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabsAdapter extends FragmentPagerAdapter {

    String[] titles;
    List<Fragment> fragments;
    FragmentManager fragmentManager;
    public FragmentTabsAdapter(FragmentManager fragmentManager, List<Fragment> fragments){
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments=fragments;
    }

    /**
     * Call this before the pager asks for titles; the array needs an entry for every fragment
     * position, or getPageTitle fails.
     */
    public void setTitles(String[] titles){
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
