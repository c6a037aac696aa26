/*
 * Mutable row holder. The full constructor sets all five fields at once, while the no-arg one
 * leaves strings null and the timestamp 0 for setters to fill.
 */
package in.oku.entity;

/**
 * A row of the recent-search table: the search type, the city, the searched location, the text
 * shown for it, and when it was searched (ms).
 */
public class RecentSearchEntity {
    private String type;
    private String city;
    /**
     * The value that was searched on. The text shown for it is kept separately in displayLocation.
     */
    private String location;
    /**
     * The display text, which can differ from location. Code that needs the searched value should
     * read location, not this.
     */
    private String displayLocation;
    private long timestamp;

    public RecentSearchEntity() {
    }

    public RecentSearchEntity(String type, String city, String location, String displayLocation, long timestamp) {
        this.type = type;
        this.city = city;
        this.location = location;
        this.displayLocation = displayLocation;
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDisplayLocation() {
        return displayLocation;
    }

    public void setDisplayLocation(String displayLocation) {
        this.displayLocation = displayLocation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
