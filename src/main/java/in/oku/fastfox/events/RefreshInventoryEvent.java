package in.oku.fastfox.events;

/**
 * Posted after an inventory was updated on the server ("refresh" or "rented_out"), so the lists
 * drop that inventory.
 */
public class RefreshInventoryEvent {
    private String action;
    private long inventoryId;

    public RefreshInventoryEvent(String action, long inventoryId) {
        this.action = action;
        this.inventoryId = inventoryId;
    }

    public String getAction() {
        return action;
    }

    public long getInventoryId() {
        return inventoryId;
    }
}
