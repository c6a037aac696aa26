/*
 * Consumes every group click, so expanded groups in the city list cannot collapse.
 */
package unnamed

import android.view.View
import android.widget.ExpandableListView

internal object GroupClickBlocker : ExpandableListView.OnGroupClickListener {
    override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long): Boolean {
        return true
    }
}
