/*
 * Holds one event's type, an expiry time and an int seen flag. All three are set by the
 * constructor and can be changed later through setters.
 */
package in.oku.entity;

public class EventEntity {

    private String eventType;
    private long expTime;
    private int isSeen;

    /**
     * Stores the values exactly as passed, without checking them.
     */
    public EventEntity(String eventType, long expTime, int isSeen) {
        this.eventType = eventType;
        this.expTime = expTime;
        this.isSeen = isSeen;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public long getExpTime() {
        return expTime;
    }

    public void setExpTime(long expTime) {
        this.expTime = expTime;
    }

    public int getIsSeen() {
        return isSeen;
    }

    public void setIsSeen(int isSeen) {
        this.isSeen = isSeen;
    }
}
