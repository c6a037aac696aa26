/*
 * Single-method callback that tells a listener some action happened, passing no data.
 */
package unnamed;

public interface ActionCallback {
    void onAction();
}
