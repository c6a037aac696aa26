/*
 * Listener contract for show and hide notices, plus an int arrow position.
 */
package unnamed;

public interface TooltipCallback {
    void onShow();
    void onHide();
    int getArrowPosition();
}
