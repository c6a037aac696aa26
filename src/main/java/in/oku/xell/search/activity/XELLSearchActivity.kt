/*
 * Hosts the search screen: on a fresh start it adds SearchSuggestionsFragment to
 * fragmentContainer, and onAttachFragment registers this activity as that fragment's
 * ItemEventListener. A chosen suggestion starts XELLDetailActivity with the project id when its
 * entityType is PROJECT; otherwise it stacks a ProjectSearchFragment over the suggestions. A
 * global-layout listener keeps keyboardVisible current from the window's visible frame.
 * onBackPressed reads that flag, so while the keyboard is judged open, Back only calls
 * KeyboardUtils.hideKeyboard.
 */
package `in`.oku.xell.search.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import `in`.oku.xell.database.entity.XellSearchSuggestion
import `in`.oku.xell.detail.activity.XELLDetailActivity
import unnamed.ItemEventListener
import unnamed.KeyboardUtils
import unnamed.ProjectSearchFragment
import unnamed.R
import unnamed.SearchSuggestionsFragment

class XELLSearchActivity : AppCompatActivity(), ItemEventListener {

    private var keyboardVisible = true

    override fun onItemEvent(eventType: Int, item: Any?) {
        // The cast requires item to be a XellSearchSuggestion; any other type, or null, throws
        // ClassCastException before the event type is checked. Event types other than 1 and 2 are
        // ignored.
        val suggestion = item as XellSearchSuggestion

        when (eventType) {
            // both event types open the suggestion
            1 -> openSuggestion(suggestion)
            2 -> openSuggestion(suggestion)
        }
    }

    private fun openSuggestion(suggestion: XellSearchSuggestion) {
        KeyboardUtils.hideKeyboard(this)
        if (suggestion.entityType.equals("PROJECT")) {
            val intent = Intent(this, XELLDetailActivity::class.java)
            intent.putExtra(
                "xell_feed_project_id",
                java.lang.String.valueOf(suggestion.entityId)
            )
            startActivity(intent)
        } else {
            showFragment(listener = suggestion)
        }
    }

    private fun showFragment(listener: Any) {
        val ft: FragmentTransaction
        ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(
            R.anim.slide_up, R.anim.nothing
        )
        // add rather than replace keeps the suggestions fragment underneath, and addToBackStack
        // lets Back pop this one off again; the cast throws unless listener is a
        // XellSearchSuggestion.
        ft.add(R.id.fragmentContainer, ProjectSearchFragment.newInstance(listener as XellSearchSuggestion))
        ft.addToBackStack(null)
        ft.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val container = findViewById<FrameLayout>(R.id.fragmentContainer)

        val observer: ViewTreeObserver? = container?.getViewTreeObserver()
        observer?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                container.getWindowVisibleDisplayFrame(r)
                val screenHeight = container.rootView.height

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight = screenHeight - r.bottom

                // Worked example: screenHeight 2000 and r.bottom 1200 give keypadHeight 800, above
                // the 300 threshold, so true; r.bottom 1900, left by a navigation bar, gives 100
                // and false.
                keyboardVisible = keypadHeight > screenHeight * 0.15

                // 0.15 ratio is perhaps enough to determine keypad height.
            }
        })


        // The no-argument Handler posts to the looper of the thread running onCreate, which is the
        // main thread.
        Handler().postDelayed(Runnable {
            KeyboardUtils.showKeyboard(this)
        }, 300)
        // On recreation the fragment manager restores the earlier fragments, so adding again would
        // stack a second copy.
        if (savedInstanceState == null) {
            showSearchFragment()
        }
    }

    private fun showSearchFragment() {
        val ft: FragmentTransaction
        ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.fragmentContainer, SearchSuggestionsFragment())
        ft.commit()
    }

    /**
     * This also runs for fragments restored after recreation, so a restored suggestions fragment
     * gets this activity as its listener again.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is SearchSuggestionsFragment) {
            fragment.setListener(this)
        }
    }

    override fun onBackPressed() {
        if (keyboardVisible) {
            KeyboardUtils.hideKeyboard(this)
        } else {
            super.onBackPressed()
        }
    }
}
