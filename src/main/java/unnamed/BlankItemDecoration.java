/*
 * An item decoration whose onDraw only checks its three arguments for null and draws nothing, so
 * attaching it leaves the list's rows looking exactly as before.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public final class BlankItemDecoration extends RecyclerView.ItemDecoration {
  BlankItemDecoration() {
  }

  @Override
  public void onDraw(@NotNull Canvas c, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
    Intrinsics.checkParameterIsNotNull(c, "c");
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    Intrinsics.checkParameterIsNotNull(state, "state");
  }

}
