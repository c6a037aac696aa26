/*
 * Supplies a ViewPager with three fixed tabs, each backed by its own SearchHostFragment and a
 * title read from string resources. The constructor builds the tab array, and getItem hands out
 * those constructor-made fragments. instantiateItem records whichever fragment the FragmentManager
 * actually attaches, and getSearchPage prefers that one. Positions index both three-slot arrays,
 * so any value outside 0 to 2 throws.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.oku.broex.BroexApp;

import kotlin.jvm.internal.Intrinsics;

public final class PagerTabAdapter extends FragmentPagerAdapter {
    private final PagerTab[] tabs;
    // Fragments actually placed by the manager, which may be restored instances after recreation.
    private final SearchHostFragment[] attachedPages = new SearchHostFragment[3];


    public final SearchType getTabType(int position) {
        return this.tabs[position].getType();
    }

    /**
     * Falls back to the fragment created in the constructor until instantiateItem has run for this
     * position.
     */
    public SearchHostFragment getSearchPage(int position) {
        SearchHostFragment page = this.attachedPages[position];
        return page != null ? page : this.tabs[position].getSearchPage();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may return a fragment already added under this position's tag
        // instead of calling getItem, so the returned instance is cached here.
        Object item = super.instantiateItem(container, position);
        if (item instanceof SearchHostFragment) {
            this.attachedPages[position] = (SearchHostFragment) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        return this.tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.getTabTitle(position);
    }

    public String getTabTitle(int position) {
        return this.tabs[position].getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        return this.tabs[position].getSearchPage();
    }

    /**
     * Resolves a string resource through the application context from BroexApp. The Intrinsics
     * check throws if that context is null.
     */
    private final String getStringResource(int id) {
        Context context = BroexApp.getAppContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "BroexApp.getAppContext()");
        return context.getResources().getString(id);
    }

    public PagerTabAdapter(FragmentManager fm) {
        super(fm);
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        // The order here fixes the page positions: 0 is BUY, 1 is RENT and 2 is BROKER.
        // getTabType, getSearchPage and the three-slot attachedPages array all rely on that order.
        PagerTab[] tabs = new PagerTab[3];
        SearchType type = SearchType.BUY;
        String title = this.getStringResource(R.string.page_title_buy);
        Intrinsics.checkExpressionValueIsNotNull(title, "getTitle(R.string.page_title_buy)");
        SearchHostFragment searchPage = new SearchHostFragment();
        tabs[0] = new PagerTab(type, title, searchPage);
        type = SearchType.RENT;
        title = this.getStringResource(R.string.page_title_rent);
        Intrinsics.checkExpressionValueIsNotNull(title, "getTitle(R.string.page_title_rent)");
        searchPage = new SearchHostFragment();
        tabs[1] = new PagerTab(type, title, searchPage);
        type = SearchType.BROKER;
        title = this.getStringResource(R.string.page_title_broker);
        Intrinsics.checkExpressionValueIsNotNull(title, "getTitle(R.string.page_title_broker)");
        searchPage = new SearchHostFragment();
        tabs[2] = new PagerTab(type, title, searchPage);
        this.tabs = tabs;
    }
}
