/*
 * Immutable value holding one pager tab's search type, display title and the fragment shown for
 * it. The constructor rejects null arguments. equals, hashCode and toString all use the same three
 * fields, so two tabs are equal only when type, title and page are all equal.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class PagerTab {
    private final SearchType type;
    private final String title;
    private final SearchHostFragment searchPage;

    public final SearchType getType() {
        return this.type;
    }

    public final String getTitle() {
        return this.title;
    }

    public final SearchHostFragment getSearchPage() {
        return this.searchPage;
    }

    /**
     * Intrinsics.checkParameterIsNotNull throws if any argument is null. The fields are final, so
     * the null branches in hashCode are never taken for instances built here.
     */
    public PagerTab(SearchType type, String title, SearchHostFragment searchPage) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(searchPage, "searchPage");
        this.type = type;
        this.title = title;
        this.searchPage = searchPage;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PagerTab(type=").append(this.type).append(", title=").append(this.title).append(", searchPage=").append(this.searchPage).append(")");
        String result = sb.toString();
        return result;
    }

    @Override
    public int hashCode() {
        SearchType type = this.type;
        // Combines the field hashes as ((h(type) * 31) + h(title)) * 31 + h(searchPage), in the
        // same field order that equals compares them.
        int result = (type != null ? type.hashCode() : 0) * 31;
        String title = this.title;
        result = (result + (title != null ? title.hashCode() : 0)) * 31;
        SearchHostFragment searchPage = this.searchPage;
        int hash = result + (searchPage != null ? searchPage.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true at once. Otherwise other must be a PagerTab whose three
        // fields are each equal by Intrinsics.areEqual, which also treats two nulls as equal.
        if (this != other) {
            if (other instanceof PagerTab) {
                PagerTab tab = (PagerTab) other;
                if (Intrinsics.areEqual(this.type, tab.type) && Intrinsics.areEqual(this.title, tab.title) && Intrinsics.areEqual(this.searchPage, tab.searchPage)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
