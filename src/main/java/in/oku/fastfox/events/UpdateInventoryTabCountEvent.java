package in.oku.fastfox.events;

/**
 * Carries a new count for an inventory tab title: action "updateStaleCount" or "updateTotalCount".
 */
public class UpdateInventoryTabCountEvent {
    private String action;
    private int count;

    public UpdateInventoryTabCountEvent(String action, int count) {
        this.action = action;
        this.count = count;
    }

    public String getAction() {
        return action;
    }

    public int getCount() {
        return count;
    }
}
