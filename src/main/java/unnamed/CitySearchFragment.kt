/*
 * Shows project search results for a city. The view model's project LiveData is observed once, and
 * each emission hides the progress bar, empties projectList, then shows the error text, the
 * results, or a no-content message in emptyTV. Text typed in the SearchView drives the view model:
 * it searches once the query reaches three characters, and otherwise refreshes and empties the
 * list. The city comes from the "cities" argument or, failing that, the saved "city" preference.
 * The keyboard is forced up shortly after setup and hidden again in onStop.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.oku.entity.ProjectEntity
import `in`.oku.entity.Status
import java.util.ArrayList

class CitySearchFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_city_search, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to this fragment, so the observer and the search listeners below all work with
        // the same view model instance.
        val viewModel = ViewModelProviders.of(this).get(ProjectViewModel::class.java)

        // Backing list handed to the adapter; the observer, the short-query branches and the close
        // listener all clear it.
        val projectList = ArrayList<ProjectEntity>()

        val manager = LinearLayoutManager(activity!!)

        requireView().findViewById<RecyclerView>(R.id.recommendedRV).also {
            it.layoutManager = manager
        }

        val adapter = ProjectSearchResultAdapter(activity!!, projectList)
        requireView().findViewById<RecyclerView>(R.id.recommendedRV).also {
            it.adapter = adapter
        }

        // initProjects runs before getProjects is read, and the result of getProjects is asserted
        // non-null.
        viewModel.initProjects()

        val data = viewModel.getProjects()!!
        // Updates are tied to this fragment's view lifecycle.
        data.observe(viewLifecycleOwner, object : Observer<Resource<ArrayList<ProjectEntity>>> {

            override fun onChanged(resource: Resource<ArrayList<ProjectEntity>>?) {
                requireView().findViewById<ProgressBar>(R.id.progressbar).also {
                    it.visibility = View.GONE
                }

                // The list is emptied and the adapter notified before the status is checked, so an
                // ERROR message never sits above stale rows.
                projectList.clear()
                adapter.notifyDataSetChanged()

                if (resource!!.status == Status.ERROR) {
                    requireView().findViewById<TextView>(R.id.emptyTV).also {
                        it.text = resource.error!!.message
                    }
                    requireView().findViewById<TextView>(R.id.emptyTV).also {
                        it.visibility = View.VISIBLE
                    }
                }else if (resource.status == Status.SUCCESS) {

                    // On success the adapter's item count decides the outcome: an empty result,
                    // for example, gives zero items and shows the no_search_content text instead
                    // of hiding emptyTV.
                    adapter.setProjects(resource.data as ArrayList<ProjectEntity>)
                    if (adapter.itemCount == 0) {
                        requireView().findViewById<TextView>(R.id.emptyTV).also {
                            it.text = getString(R.string.no_search_content)
                        }
                        requireView().findViewById<TextView>(R.id.emptyTV).also {
                            it.visibility = View.VISIBLE
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.emptyTV).also {
                            it.visibility = View.GONE
                        }
                    }

                }


            }
        })

        // A missing "cities" argument makes getString return null, which TextUtils.isEmpty treats
        // like "", so either case falls back to the "city" preference with "" as its default.
        var city:String? = ""
        if (arguments != null) {
            city = arguments!!.getString("cities")
        }
        if (TextUtils.isEmpty(city)){
            val shredPref = PrefDataHandler.getInstance()
            city = shredPref.prefs.getString("city", "")
        }

        val searchView = requireView().findViewById<SearchView>(R.id.searchView)


        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String): Boolean {
                // Only queries of three or more characters search: "ab" takes the else branch,
                // while "abc" shows the progress bar and calls searchProjects with the resolved
                // city and 0.
                if (query.length > 2) {
                    requireView().findViewById<ProgressBar>(R.id.progressbar).also {
                        it.visibility = View.VISIBLE
                    }
                    viewModel.searchProjects(query, city!!, 0)
                } else {
                    // A shorter query hides the progress bar, asks the view model to refresh and
                    // hands the adapter an emptied list.
                    requireView().findViewById<ProgressBar>(R.id.progressbar).also {
                        it.visibility = View.GONE
                    }
                    viewModel.refreshProjects()
                    projectList.clear()
                    adapter.setProjects(projectList)
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false
            }

            // Mirrors onQueryTextSubmit with the same three-character threshold, so results follow
            // every keystroke.
            override fun onQueryTextChange(newText: String): Boolean {
                if (newText.length > 2) {
                    requireView().findViewById<ProgressBar>(R.id.progressbar).also {
                        it.visibility = View.VISIBLE
                    }
                    viewModel.searchProjects(newText, city!!, 0)
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progressbar).also {
                        it.visibility = View.GONE
                    }
                    viewModel.refreshProjects()
                    projectList.clear()
                    adapter.setProjects(projectList)
                }
                return false
            }
        })

        // Closing the search clears the shared list and passes it to the adapter.
        searchView.setOnCloseListener(SearchCloseListener(projectList, adapter))


        searchView.requestFocus()

        // Forcing the soft keyboard from a post that runs 100 ms later lets it appear after the
        // focus request above; onStop hides it again.
        searchView.postDelayed({
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }, 100)

    }

    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }

    /**
     * Uses the search view's window token, so it needs the fragment attached and its view present;
     * both the activity and requireView are asserted.
     */
    fun hideKeyboard() {
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().findViewById<SearchView>(R.id.searchView).windowToken, 0)
    }

    class SearchCloseListener(private val list: ArrayList<ProjectEntity>, private val adapter: ProjectSearchResultAdapter) : SearchView.OnCloseListener {

        /**
         * Returning true stops SearchView from running its own close handling of clearing the text
         * and dismissing itself.
         */
        override fun onClose(): Boolean {
            list.clear()
            adapter.setProjects(list)
            return true
        }
    }
    
    /**
     * Adds nothing beyond the base class behavior.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
