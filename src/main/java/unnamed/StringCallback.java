/*
 * Callback that hands a listener the string value the user selected.
 */
package unnamed;

public interface StringCallback {
    void onValueSelected(String string);
}
