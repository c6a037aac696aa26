/*
 * Shows a header layout and sends taps on its back image or back button to the host's back
 * handling. Listeners are attached in onActivityCreated, once the view exists. The host must be a
 * HomeActivity, because onClick casts to it.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import `in`.oku.broex.HomeActivity

class HeaderFragment: BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_header_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<ImageView>(R.id.mBackIV).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.mBackBtn).setOnClickListener(this)
        // The layout gets this listener too, so taps on it are consumed, but onClick has no branch
        // for its id and does nothing with them.
        view!!.findViewById<ConstraintLayout>(R.id.mConstraintLayout).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.mBackBtn -> (activity as HomeActivity).onBackPressed()
            R.id.mBackIV -> (activity as HomeActivity).onBackPressed()
        }
    }
}
