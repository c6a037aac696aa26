/*
 * Plain holder for a card's title, action label, logo URL and action deep link, all set together
 * through the constructor and changeable through setters.
 */
package in.oku.entity;

public class ImproveRatingCardEntity {

    private String title;
    private String actionTitle;
    private String logoURL;
    private String actionDeepLink;

    /**
     * Arguments are stored as given, with no null or format checks, so a caller reading the deep
     * link must handle whatever was passed.
     */
    public ImproveRatingCardEntity(String title, String actionTitle, String logoURL, String actionDeepLink) {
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
