/*
 * Two parameterless hooks, one for showing and one for hiding.
 */
package unnamed;

public interface ViewLifecycle {

    void onShow();

    void onHide();
}
