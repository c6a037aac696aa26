/*
 * Three possible starting screens: city selection, sync, or home.
 */
package unnamed;

public enum LandingPage {
    XELL_CITY_PAGE,
    XELL_SYNC_PAGE,
    XELL_HOME_PAGE;
}
