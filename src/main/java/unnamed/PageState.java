/*
 * Holds paging state for a list: counts, index bounds, offset and limit, the loaded items and a
 * selected index that starts at -1. Four getters expose the counts, offset and limit.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class PageState {
    PageItem current;
    boolean hasMore;
    int itemCount;
    int totalCount;
    int pageCount;
    int startIndex;
    int endIndex;
    int lastIndex;

    int[] pageOffsets = null;
    int limit = 0;
    int offset = 0;
    final List<PageItem> items = new ArrayList<>();
    int selectedIndex = -1;

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

}
