package in.oku.events;

/**
 * Event carrying a UI related action and an optional id
 */
public class FeedEvent {

    private String action;
    private String id;

    public FeedEvent(String id,String action) {
        this.action = action;
        this.id = id;
    }

    /**
     * With this form the id stays null, so getId() returns null.
     */
    public FeedEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getId() {
        return id;
    }
}
