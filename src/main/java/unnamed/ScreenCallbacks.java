/*
 * Contract of four parameterless hooks for the stages of a screen.
 */
package unnamed;

public interface ScreenCallbacks {

    void onPrepare();

    void onLoad();

    void onReady();

    void onFinish();
}
