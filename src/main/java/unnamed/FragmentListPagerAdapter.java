package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Holds caller-supplied fragments and titles, set after construction. Both must be set before the
 * pager reads the adapter. The count follows fragments, so titles needs an entry for each fragment
 * position.
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private Fragment[] fragments;
    private String[] titles;

    /**
     * Constructor
     * @param fm
     * @param ctx
     */
    public FragmentListPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        this.context = ctx;
    }

    /**
     * Title of the page at a particular position
     * @param position
     * @return
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Gets the fragment at a particular position
     * @param position
     * @return
     */
    @Override
    public Fragment getItem(int position) {
        // The array's own instance is handed out. FragmentPagerAdapter asks for it only when the
        // position has no fragment in the manager.
        return fragments[position];
    }

    /**
     * Gets the fragment count
     * @return
     */
    @Override
    public int getCount() {
        return fragments.length;
    }

    /**
     * Sets the fragments
     * @param fragments
     */
    public void setFragments(Fragment[] fragments) {
        this.fragments = fragments;
    }

    /**
     * Sets the titles of the fragments
     * @param titles
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }
}
