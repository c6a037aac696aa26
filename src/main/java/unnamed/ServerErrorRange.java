/*
 * Holds the HTTP 5xx status range, 500 to 599 inclusive, as one shared constant.
 */
package unnamed;
import kotlin.ranges.IntRange;

public final class ServerErrorRange {
   private static final IntRange serverErrorRange = new IntRange(500, 599);

   public static final IntRange getServerErrorRange() {
      return serverErrorRange;
   }
}
