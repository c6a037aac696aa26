/*
 * Runs the feed filter screen. On first creation it adds the filter fragment, which gets the saved
 * filter JSON, and it stacks a sub-area picker when one is requested. Sub-areas picked there are
 * passed back to the filter fragment, which it finds by tag. Applying saves the picks as recent
 * searches, copies their ids into the filter, stores it as JSON in prefs and returns RESULT_OK
 * with feed_filter_action true. Clearing removes the saved filter and the recent-search table and
 * returns false.
 */
package `in`.oku.broexsubarea.activity

import android.content.Intent
import android.os.Bundle

import com.google.gson.Gson

import `in`.oku.broex.OkuAppCompatActivity
import `in`.oku.broexsubarea.FeedFilterListener
import `in`.oku.broexsubarea.SubAreaListener
import `in`.oku.broexsubarea.database.RecentSearchHandler
import `in`.oku.broexsubarea.entity.FilterEntity
import `in`.oku.broexsubarea.entity.SubAreaEntity
import `in`.oku.broexsubarea.fragment.FeedFilterFragment

import unnamed.AppPrefs
import unnamed.BaseFragment

class FeedFilterActivity : OkuAppCompatActivity(), FeedFilterListener, SubAreaListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_filter)

        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding it again would stack a copy.
        if (savedInstanceState == null) {
            openFragment(FeedFilterFragment(), getString(R.string.feed_filter_fragment_tag))
        }
    }

    override fun openSubAreaFragment(fragmentInstance: BaseFragment, fragmentName: String, subAreaList: ArrayList<SubAreaEntity>) {
        val bundle = Bundle()
        bundle.putParcelableArrayList("SUB_AREA_LIST", subAreaList)
        fragmentInstance.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        // The picker is added on top and put on the back stack, so Back returns to the filter
        // fragment with its state kept.
        transaction.add(R.id.flContainer, fragmentInstance, fragmentName).addToBackStack(fragmentName)
        transaction.commit()
    }

    private fun getSubAreaIDS(list: ArrayList<SubAreaEntity>): ArrayList<Int> {
        val projIDList = ArrayList<Int>()

        // Keeps list order, so entities with pId 4 and 9 give [4, 9], and an empty list gives an
        // empty list.
        list.indices.forEach { posi ->
            projIDList.add(list[posi].pId)
        }

        return projIDList
    }

    override fun applyFilter(filterEntity: FilterEntity, subAreaSelectedList: ArrayList<SubAreaEntity>) {
        // The caller reads feed_filter_action to learn whether a filter is now set.
        RecentSearchHandler().addSearch(this@FeedFilterActivity, subAreaSelectedList)
        filterEntity.projectIds = getSubAreaIDS(subAreaSelectedList)
        AppPrefs.filter = Gson().toJson(filterEntity)

        val intent = Intent()
        intent.putExtra("feed_filter_action", true)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun clearFilter() {
        //reset filter
        AppPrefs.removeKey("filter")
        //reset table
        RecentSearchHandler().deleteTableData(this@FeedFilterActivity)

        val intent = Intent()
        intent.putExtra("feed_filter_action", false)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun feedFilterSelectedSubAreaList(selectedSubAreaList: ArrayList<SubAreaEntity>) {
        // This needs the filter fragment to still be added under this tag, or the cast below
        // fails.
        val fragFeedFilter = supportFragmentManager.findFragmentByTag(getString(R.string.feed_filter_fragment_tag))

        (fragFeedFilter as FeedFilterFragment).setSubArea(selectedSubAreaList)
    }

    private fun openFragment(fragmentInstance: BaseFragment, fragmentName: String) {
        val bundle = Bundle()
        bundle.putString("feed_filter_json", AppPrefs.filter)
        fragmentInstance.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        // No back stack entry, because this is the root fragment and Back then finishes the
        // activity.
        transaction.add(R.id.flContainer, fragmentInstance, fragmentName)
        transaction.commit()
    }
}
