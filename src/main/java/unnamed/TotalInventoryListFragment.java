package unnamed;

import com.squareup.otto.Subscribe;

import in.oku.fastfox.entity.InventoryEntity;
import in.oku.fastfox.events.RefreshInventoryEvent;

/**
 * "Total" tab of MyInventoriesActivity: InventoryStaleFragment's paged list, requested without an
 * action, so it holds all the partner's inventories, with the server's "totalcount" for the tab.
 * The adapter shows the stale label on its rows because listType is this class's name.
 */
public class TotalInventoryListFragment extends InventoryStaleFragment {

    public TotalInventoryListFragment() {
        action = null;
        countField = "totalcount";
        countEvent = "updateTotalCount";
        staleRequestTag = "MINI_FASTFOX_GET_INVENTORIES_LIST_TOTAL";
    }

    /**
     * A rented-out inventory leaves the list and the total; a refreshed one stays, no longer
     * stale.
     */
    @Subscribe
    @Override
    public void refreshInventory(RefreshInventoryEvent refreshEvent) {
        if (!"refresh".equals(refreshEvent.getAction())) {
            super.refreshInventory(refreshEvent);
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof InventoryEntity
                    && ((InventoryEntity) items.get(i)).getInventoryId() == refreshEvent.getInventoryId()) {
                ((InventoryEntity) items.get(i)).setIsStale(false);
                adapter.notifyItemChanged(i);
            }
        }
    }
}
