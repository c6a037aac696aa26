/*
 * Hosts a two-tab pager whose pages are a MyInventoryFragment and an InventoryListFragment.
 * onActivityCreated first fills the pages array, either from fragments the child fragment manager
 * kept across recreation or as new instances. Only then does it hand that array and the tab titles
 * to a FragmentArrayPagerAdapter, which the TabLayout follows.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

class TabsFragment: BaseFragment() {

    /**
     * Slot 0 is the first tab and slot 1 the second; the titles in setupTabs use the same order.
     */
    private val pages: Array<Fragment?> = arrayOfNulls(2)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        restorePages(savedInstanceState)

        setupTabs()
    }

    private fun restorePages(bundle: Bundle?) {
        if (bundle != null) {
            // Pages survive recreation under the tags the pager adapter gave them
            pages[0] = childFragmentManager.findFragmentByTag("android:switcher:${R.id.mViewPager}:0") as BaseFragment
            pages[1] = childFragmentManager.findFragmentByTag("android:switcher:${R.id.mViewPager}:1") as BaseFragment
        } else {
            pages[0] = (MyInventoryFragment.Companion).newInstance()
            pages[1] = (InventoryListFragment.Factory).create()
        }
    }

    private fun setupTabs() {
        val titles = arrayOfNulls<String?>(2)
        titles[0] = activity!!.getString(R.string.properties_price_suggestions)
        titles[1] = activity!!.getString(R.string.requirements)

        val fm = childFragmentManager
        val pagerAdapter = FragmentArrayPagerAdapter(fm, activity!!)

        pagerAdapter.setFragments(pages)
        pagerAdapter.setTitles(titles)

        // A limit of 3 exceeds the two pages, so both stay alive as the user switches tabs.
        view!!.findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = 3
        view!!.findViewById<ViewPager>(R.id.mViewPager).adapter = pagerAdapter
        pagerAdapter.notifyDataSetChanged()

        view!!.findViewById<TabLayout>(R.id.mTabLayout).setBackgroundColor(ContextCompat.getColor(activity!!, R.color.broker_clients_title_color))
        view!!.findViewById<TabLayout>(R.id.mTabLayout).setSelectedTabIndicatorColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
        view!!.findViewById<TabLayout>(R.id.mTabLayout).setTabTextColors(ContextCompat.getColor(activity!!, R.color.dark_grey_3), ContextCompat.getColor(activity!!, R.color.colorPrimary))
        view!!.findViewById<TabLayout>(R.id.mTabLayout).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.mViewPager))
        // Called again once the TabLayout is tied to the pager, so the TabLayout rebuilds its tabs
        // and titles from the adapter.
        pagerAdapter.notifyDataSetChanged()
    }
}
