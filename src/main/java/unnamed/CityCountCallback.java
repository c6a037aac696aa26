/*
 * Receives the new count of selected cities each time a row toggles.
 */
package unnamed;

public interface CityCountCallback {
   void onUserCityCountChanged(int count);
}
