/*
 * RecyclerView decoration that gives items different margins depending on whether their layout
 * position is even or odd. Even positions get top and right offsets, and odd positions get left,
 * top and bottom offsets.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AlternatingItemSpacingDecoration extends RecyclerView.ItemDecoration {
   private final int leftSpacing;
   private final int rightSpacing;
   private final int topSpacing;
   private final int bottomSpacing;

   @Override
   public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      Intrinsics.checkParameterIsNotNull(outRect, "outRect");
      Intrinsics.checkParameterIsNotNull(view, "view");
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      Intrinsics.checkParameterIsNotNull(state, "state");
      // Parity comes from the layout position, so positions 0 and 2 take the first branch and 1
      // and 3 the second. Sides not assigned in a branch are not set by this method.
      if (parent.getChildLayoutPosition(view) % 2 == 0) {
         outRect.top = this.topSpacing;
         outRect.right = this.rightSpacing;
      } else {
         outRect.left = this.leftSpacing;
         outRect.top = this.topSpacing;
         outRect.bottom = this.bottomSpacing;
      }

   }

   public AlternatingItemSpacingDecoration(int leftSpacing, int rightSpacing, int topSpacing, int bottomSpacing) {
      this.leftSpacing = leftSpacing;
      this.rightSpacing = rightSpacing;
      this.topSpacing = topSpacing;
      this.bottomSpacing = bottomSpacing;
   }
}
