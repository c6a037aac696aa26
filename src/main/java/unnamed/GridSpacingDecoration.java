/*
 * Adds a fixed pixel gap around each RecyclerView item based on its layout position. The first two
 * positions also get a top gap, and every item gets left and bottom gaps.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildLayoutPosition(view) == 0 || parent.getChildLayoutPosition(view) == 1) {
            outRect.top = spacing;
        }
        // Parity of the layout position picks the branch. For example, position 3 is odd, so it
        // gets right, bottom and left gaps, while position 4 gets only left and bottom.
        if (parent.getChildLayoutPosition(view) % 2 == 0) {
            outRect.left = spacing;
            outRect.bottom = spacing;
        } else {
            outRect.right = spacing;
            outRect.bottom = spacing;
            outRect.left = spacing;
        }
    }
}
