package unnamed;

/**
 * Implemented by the activity hosting NotificationsFragment, which calls it after a non-empty
 * notification list has been loaded (the unread count is then reset).
 */
public interface NotificationListener {
    void onNotificationsLoaded();
}
