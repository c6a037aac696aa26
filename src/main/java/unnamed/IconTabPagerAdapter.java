package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager for four fixed tabs. Titles and icon names are set after construction. setTitles must be
 * called before the pager reads the adapter, because getCount and getPageTitle read titles.
 */
public class IconTabPagerAdapter extends FragmentPagerAdapter implements IndexMapper{
    private Context context;
    private String[] titles;
    private String[] iconNames;

    /**
     * Constructor
     * @param fm
     * @param ctx
     */
    public IconTabPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        this.context = ctx;
    }

    /**
     * Looks up the drawable id of the tab icon at the index, 0 if no icons are set
     * @param index
     * @return
     */
    @Override
    public int mapIndex(int index) {
        // Resolves the drawable by name in the app's package. getIdentifier gives 0 for an unknown
        // name, and so does an unset or empty icon list. The index must lie within iconNames.
        int id = 0;

        if (iconNames != null && iconNames.length > 0) {
            id = this.context.getResources().getIdentifier(iconNames[index], "drawable", context.getPackageName());
        }

        return id;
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
     * Creates the fragment for a particular position
     * @param position
     * @return
     */
    @Override
    public Fragment getItem(int position) {
        // Positions above 3 fall back to FeedFragment. Because the count comes from titles, more
        // than four titles repeat the feed page.
        switch (position) {
            case 0:
                return new FeedFragment();
            case 1:
                return new ShortlistedPropertiesFragment();
            case 2:
                return new ChatListFragment();
            case 3:
                return new TabsFragment();
            default:
                return new FeedFragment();
        }
    }

    /**
     * Gets the fragment count
     * @return
     */
    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * Sets the tabs titles
     * @param titles
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    /**
     * Sets the icon drawable names
     * @param iconNames
     */
    public void setIconNames(String[] iconNames) {
        this.iconNames = iconNames;
    }
}
