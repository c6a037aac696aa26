/*
 * Hosts the search-result and filter-preference child fragments in one container and decides which
 * one a search shows. search and restoreSearch store the service label, location and query in
 * fields that showResultFragment reads later. Extra filter parameters live as JSON in a
 * SearchViewModel shared with the activity, so searchVM must be set in onActivityCreated before
 * any of these calls. Broker searches parse the query as a broker suggestion and show broker
 * results. Other searches show results when parameters exist or defaults are requested, and
 * otherwise show the preference fragment, whose onFilterPrefsReady callback stores the chosen
 * parameters and then shows results.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson

import `in`.oku.xell.database.entity.BroexPropertySearch
import `in`.oku.xell.database.entity.BrokerSuggestion

import org.json.JSONObject

class SearchHostFragment : Fragment(), SearchFilterPrefFilterFragment.SearchPrefListener {

    /**
     * Holds the display label from getSearchTypeLabel, such as "Buy/Sell", rather than the enum
     * name.
     */
    private var serviceType: String? = null
    private var location: String? = null
    /**
     * For broker searches this holds JSON that searchBroker parses as a BrokerSuggestion.
     */
    private var searchQuery: String? = null
    private lateinit var searchVM: SearchViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        val view = inflater.inflate(R.layout.fragment_search_panel_host, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping the model to the activity lets other fragments of that activity share the same
        // extra parameters.
        searchVM = ViewModelProviders.of(activity!!).get(SearchViewModel::class.java)
    }

    override fun onFilterPrefsReady(pref: JSONObject) {
        searchVM.getExtraParams().value =pref
        showResultFragment()
    }

    /**
     * findDefaultParams matters only when no extra parameters are stored yet.
     */
    fun search(searchType: SearchType, location: String?, query: String, findDefaultParams: Boolean) {
        this.serviceType = getSearchTypeLabel(searchType)
        this.location = location
        this.searchQuery = query

        when(searchType) {
            SearchType.BROKER -> {
                searchBroker()
            }
            else -> {
                openSearch(searchType, findDefaultParams)
            }
        }
    }

    /**
     * Removes at most one fragment: the preference fragment if it exists, otherwise the result
     * fragment. If both exist, only the preference fragment goes.
     */
    fun restoreFragments() {
        val prefFrag = childFragmentManager.findFragmentByTag("frag_pref")
        val resultFrag = childFragmentManager.findFragmentByTag("frag_result")
        if (prefFrag != null) {
            removeFragment(prefFrag)
        } else if (resultFrag != null) {
            removeFragment(resultFrag)
        }
    }

    fun restoreSearch(search: BroexPropertySearch) {
        serviceType = getSearchTypeLabel(search.serviceType)
        try {
            // Invalid JSON, or a missing "c" key, throws here. The catch reports the error and
            // shows no result.
            val prefJson = JSONObject(search.prefJson)
            val suggestionJson = JSONObject(search.suggestion.location)
            searchVM.getExtraParams().value = prefJson
            location = suggestionJson.getString("c")
            // A keyword suggestion takes its query from the parsed JSON; any other suggestion uses
            // the raw location string as the query.
            if (search.suggestion.isKeyword()) {
                searchQuery = suggestionJson.optString("query", "")
            } else {
                searchQuery = search.suggestion.location
            }
            showResultFragment()
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    private fun searchBroker() {
        val gson = Gson()
        // search assigns searchQuery from a non-null argument first, so the assertion holds on
        // this path.
        val brokerSuggestion = gson.fromJson<BrokerSuggestion>(searchQuery!!, BrokerSuggestion::class.java)
        showBrokerResults(brokerSuggestion)
    }

    private fun openSearch(searchType: SearchType, findDefaultParams: Boolean) {
        if (searchVM.getExtraParamsValue() == null) {
            if (findDefaultParams) {
                searchVM.getExtraParams().value = searchVM.defaultPropertyType
                showResultFragment()
            } else {
                showPreferenceFragment(searchType)
            }
        } else {
            showResultFragment()
        }
    }

    fun removePreference() {
        val prefFrag = childFragmentManager.findFragmentByTag("frag_pref")
        if (prefFrag != null) {
            removeFragment(prefFrag)
        }
    }

    private fun showPreferenceFragment(searchType: SearchType) {
        if (childFragmentManager.findFragmentByTag("frag_pref") == null) {
            childFragmentManager.beginTransaction().add(R.id.fragmentContainer
                , SearchFilterPrefFilterFragment.newInstance(searchType), "frag_pref").commit()
        }
    }

    private fun showResultFragment() {
        // Falls back to "residential" both when no parameters are stored and when the "ptype" key
        // is absent.
        val type = searchVM.getExtraParamsValue()?.optString("ptype", "residential") ?: "residential"
        val resultFragment = PropertySearchFragment.newInstance(location, searchQuery, type, serviceType)
        if (searchVM.getExtraParamsValue() != null) {
            resultFragment.mergeParams(searchVM.getExtraParamsValue())
        }
        // The old result goes first, so its onDestroy cancels only its own requests, not the new one's.
        childFragmentManager.findFragmentByTag("frag_result")?.let { removeFragment(it) }
        // commitNow applies the swap synchronously, so the new fragment is in place when this
        // method returns.
        childFragmentManager.beginTransaction().replace(R.id.fragmentContainer, resultFragment, "frag_result").commitNow()
    }

    private fun showBrokerResults(brokerSuggestion: BrokerSuggestion) {
        val location = brokerSuggestion.query
        // Unlike serviceType, this uses the lowercased enum name, for example BUY becomes "buy".
        val serviceType = brokerSuggestion.searchTyoe.name.toLowerCase()
        val fragment = BrokerSearchResultFragment.newInstance(location, serviceType)
        childFragmentManager.findFragmentByTag("frag_result")?.let { removeFragment(it) }
        childFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, "frag_result").commitNow()
    }

    private fun removeFragment(frag: Fragment) {
        // Synchronous removal lets the next transaction on the same container start from a settled
        // state.
        childFragmentManager.beginTransaction().remove(frag).commitNow()
    }

    private fun getSearchTypeLabel(searchType: SearchType): String {
        // An exhaustive when, so adding a SearchType fails to compile until a label is given
        // here.
        return when(searchType) {
            SearchType.BUY -> "Buy/Sell"
            SearchType.RENT -> "Rent"
            SearchType.BROKER -> "Broker"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
