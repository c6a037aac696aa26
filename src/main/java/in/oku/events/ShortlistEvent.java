/*
 * Event pairing a ShortListEntity with an action type, both fixed at construction and exposed only
 * through getters.
 */
package in.oku.events;

import in.oku.entity.ShortListEntity;

public class ShortlistEvent {

    private ShortListEntity shortlistEntity;
    private String actionType;

    public ShortlistEvent(ShortListEntity shortlistEntity, String actionType) {
        this.shortlistEntity = shortlistEntity;
        this.actionType = actionType;
    }

    public ShortListEntity getShortlistEntity() {
        return shortlistEntity;
    }

    public String getActionType() {
        return actionType;
    }
}
