/*
 * Shows search suggestions in a RecyclerView and forwards the one the user picks. The adapter is
 * built once over the suggestions list, so setSuggestions replaces that list's contents in place.
 * onAttach requires the host to implement SuggestionCallback and makes it the adapter's listener.
 * onActivityCreated casts the activity to OkuSearchActivityNew, which receives the picked value
 * through onSuggestionSelected.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import `in`.oku.broex.OkuSearchActivityNew
import `in`.oku.entity.SearchSuggestion

import kotlinx.android.synthetic.main.fragment_search_suggestions.*

import java.util.ArrayList

class SuggestionsFragment : Fragment(), SuggestionCallback {

    private val suggestions = ArrayList<SearchSuggestion>()
    /**
     * Built with this fragment as callback; onAttach later passes the host context to setListener.
     */
    private val adapter = SearchSuggestionAdapter(suggestions, this)
    private var searchActivity: StringCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        val view = inflater.inflate(R.layout.fragment_search_suggestions, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws ClassCastException if the fragment sits in any other activity.
        searchActivity = activity as OkuSearchActivityNew
        setupRecyclerView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time rather than on the first tap.
        if (context !is SuggestionCallback) {
            throw RuntimeException(context.toString() + " must implement SuggestionCallback");
        }
        adapter.setListener(context)
    }

    private fun setupRecyclerView() {
        val recyclerView = suggestionsRV
        recyclerView.setAdapter(adapter)
        recyclerView.setLayoutManager(LinearLayoutManager(recyclerView.context))
    }

    private fun clearSuggestions() {
        suggestions.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Clears and refills the same list the adapter holds, so the adapter sees the new items
     * without being recreated.
     */
    fun setSuggestions(newSuggestions: List<SearchSuggestion>) {
        clearSuggestions()
        suggestions.addAll(newSuggestions)
        adapter.notifyDataSetChanged()
    }

    override fun onSuggestionSelected(suggestion: SearchSuggestion) {
        // Forwards only the suggestion's text, and relies on onActivityCreated having set
        // searchActivity.
        searchActivity!!.onValueSelected(suggestion.suggestion)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
