/*
 * Holds one shortlisted property as a plain mutable bean. The no-argument constructor leaves every
 * field at its default (null strings, zero numbers, false), and the setters then fill it field by
 * field. Identity rests on propId alone, so equals and hashCode agree, and any collection treats
 * two instances with the same propId as one entry.
 */
package in.oku.entity;

/**
 * A shortlisted (pinned) property, as stored in the shortlist table and synced with the server.
 * isSync and isDelete are 0/1 flags of the local row; isShowDetailFlag is only view state.
 */
public class ShortListEntity {
    /**
     * This is the only field that equals and hashCode read. Changing it while the object sits in a
     * hash-based set or map leaves the object in its old bucket, so later lookups miss it.
     */
    private String propId;
    private String userId;
    private String userName;
    private String propType;
    private String project;
    private String landmark;
    private String shortDescription;
    private String price;
    private String level;
    private int recognisedBy;
    private int degree;
    private long timestamp;
    /**
     * This and isDelete are plain ints, so any value can be stored; nothing in this class keeps
     * them to 0 or 1.
     */
    private int isSync;
    private int isDelete;
    private boolean isShowDetailFlag;

    public ShortListEntity() {
    }

    public String getPropId() {
        return propId;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPropType() {
        return propType;
    }

    public void setPropType(String propType) {
        this.propType = propType;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getRecognisedBy() {
        return recognisedBy;
    }

    public void setRecognisedBy(int recognisedBy) {
        this.recognisedBy = recognisedBy;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isShowDetailFlag() {
        return isShowDetailFlag;
    }

    /**
     * This follows the bean pattern for a boolean property named showDetailFlag: the getter keeps
     * the is prefix and the setter drops it.
     */
    public void setShowDetailFlag(boolean isShowDetailFlag) {
        this.isShowDetailFlag = isShowDetailFlag;
    }

    /** Two shortlists of one listing are equal, whatever else they carry. */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false. Two entities whose propId are
        // both null count as equal, because Objects.equals treats two nulls as equal. A subclass
        // instance with the same propId compares equal as well.
        return o instanceof ShortListEntity && java.util.Objects.equals(propId, ((ShortListEntity) o).propId);
    }

    @Override
    public int hashCode() {
        // A null propId hashes to 0, which stays consistent with equals treating all null-id
        // entities as one.
        return java.util.Objects.hashCode(propId);
    }
}
