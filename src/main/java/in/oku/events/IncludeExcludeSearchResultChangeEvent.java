package in.oku.events;

/**
 * Event for notifying on Search result changes.
 *  This event is usually triggered on inclusion or exclusion of nearby properties in search result
 */
public class IncludeExcludeSearchResultChangeEvent {

    private boolean includeNearbySearchResult;
    private String pType;

    /**
     * Both values are fixed once constructed, since there are no setters; pType is stored as
     * given.
     */
    public IncludeExcludeSearchResultChangeEvent(boolean includeNearbySearchResult, String pType) {
        this.includeNearbySearchResult = includeNearbySearchResult;
        this.pType = pType;
    }

    public boolean getIncludeNearbySearchResult(){
        return includeNearbySearchResult;
    }

    public String getpType() {
        return pType;
    }
}
