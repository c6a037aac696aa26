/*
 * Holds the four strings for one card: a title, an action label, a logo URL and a deep link for
 * the action. All four are set together by the constructor.
 */
package in.oku.entity;

public class GetRatedCardEntity {

    private String title;
    private String actionTitle;
    private String logoURL;
    private String actionDeepLink;

    /**
     * Parameter order is title, actionTitle, logoURL, actionDeepLink. Because all four are
     * strings, swapped arguments compile without error and land in the wrong fields.
     */
    public GetRatedCardEntity(String title, String actionTitle, String logoURL, String actionDeepLink) {
        this.title = title;
        this.actionTitle = actionTitle;
        this.logoURL = logoURL;
        this.actionDeepLink = actionDeepLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getActionDeepLink() {
        return actionDeepLink;
    }

    public void setActionDeepLink(String actionDeepLink) {
        this.actionDeepLink = actionDeepLink;
    }
}
