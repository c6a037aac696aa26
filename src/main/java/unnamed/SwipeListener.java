/*
 * Callbacks SwipeActionCallback uses to report a swiped row's adapter position.
 */
package unnamed;

public interface SwipeListener {
     void onDeleteSwiped(int position);
     void onRefreshSwiped(int position);
}
