/*
 * Event carrying an action string and an optional NotificationEntity, which can be attached later
 * through setEntity.
 */
package in.oku.events;

import in.oku.entity.NotificationEntity;

public class NotificationEvent {

    public static final String REFRESH = "refresh";
    public static final String ADDED_ENTITY = "add_entity";
    public static final String REDUCE_COUNT = "reduce_count";
    private String action;
    /**
     * Package-private, so classes in in.oku.events can also read it directly.
     */
    NotificationEntity entity;

    /**
     * Action-only form; entity stays null until setEntity is called.
     */
    public NotificationEvent(String action){
        this.action = action;
    }

    public NotificationEvent(String action, NotificationEntity entity){
        this.action = action;
        this.entity = entity;
    }

    public String getAction() {
        return action;
    }

    public NotificationEntity getEntity() {
        return entity;
    }

    public void setEntity(NotificationEntity entity) {
        this.entity = entity;
    }
}
