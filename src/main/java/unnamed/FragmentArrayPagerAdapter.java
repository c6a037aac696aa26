package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Serves caller-supplied fragments. setFragments and setTitles must both be called before use. The
 * count comes from fragments, so titles must be at least that long.
 */
public class FragmentArrayPagerAdapter extends FragmentPagerAdapter{
    private Context context;
    private Fragment[] fragments;
    private String[] titles;

    /**
     * Constructor
     * @param fm
     * @param ctx
     */
    public FragmentArrayPagerAdapter(FragmentManager fm, Context ctx) {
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
        // Returns the stored instance itself. FragmentPagerAdapter calls getItem only when the
        // manager has no fragment for that position yet.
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
