package in.oku.events;

/**
 * POJO class carrying the scroll value of the app bar
 */
public class AppBarScrollEvent {

    /**
     * Public and mutable, so any subscriber can read or overwrite the value.
     */
    public int scrollValue;

    public AppBarScrollEvent(int scrollValue) {
        this.scrollValue = scrollValue;
    }
}
