/*
 * Hooks BaseScreenFragment calls: initViews and setupListeners when the activity is created,
 * loadData2 and refreshData on every resume.
 */
package unnamed;

public interface ScreenLifecycle {

    void initViews();

    void loadData2();

    void setupListeners();

    void refreshData();
}
