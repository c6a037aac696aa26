/*
 * Mutable bean for property cards, built empty and filled through setters, with its image count
 * inherited from the superclass. Plain listings and custom cards share this one class, so which
 * fields carry values depends on type. Fields a card does not use stay null, 0 or false.
 */
package in.oku.entity;

/**
 * A property card of another user, filled field by field from the search and custom-list replies.
 * type is "property" for a plain listing; other types are custom cards that use custTypeText (t),
 * custActionBtnText (bt), api, params and deeplink (dl). The image count comes from
 * EntityImageCount.
 */
public class OtherPropEntity extends EntityImageCount {
    private String propId;
    private String mType;
    private String type;
    private String userId;
    private String userName;
    private String level;
    /**
     * degree and recognisedBy are ints, while level and rateValue are kept as strings, so each is
     * set from a reply in a different form.
     */
    private int degree;
    private int recognisedBy;
    /**
     * Stored as a long with no conversion. The class itself attaches no unit to it.
     */
    private long timestamp;
    private String title;
    private String rateValue;
    private String project;
    private String landmark;
    private String shortDescription;
    /**
     * The price is kept as text, so any formatting it arrives with is preserved and nothing here
     * parses it.
     */
    private String price;
    /**
     * Its getter is isPrivate() and its setter is setIsPrivate. The flag defaults to false until
     * set.
     */
    private boolean isPrivate;
    /**
     * Kept as a string rather than a boolean, so callers compare its text.
     */
    private String isExact;
    /**
     * custTypeText through deeplink are set only for custom cards. Nothing here checks type, so a
     * plain listing simply leaves them null.
     */
    private String custTypeText;
    private String custActionBtnText;
    private String api;
    /**
     * params is held as one string, as received, and is not split or parsed here.
     */
    private String params;
    private String deeplink;
    /**
     * Starts false and changes only through its setter. No reply field is tied to it in this
     * class.
     */
    private boolean showDetailFlag;

    /**
     * Every field starts at its default: strings null, ints and timestamp 0, and flags false.
     */
    public OtherPropEntity() {
    }

    public String getPropId() {
        return propId;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getRecognisedBy() {
        return recognisedBy;
    }

    public void setRecognisedBy(int recognisedBy) {
        this.recognisedBy = recognisedBy;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRateValue() {
        return rateValue;
    }

    public void setRateValue(String rateValue) {
        this.rateValue = rateValue;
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

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getIsExact() {
        return isExact;
    }

    public void setIsExact(String isExact) {
        this.isExact = isExact;
    }

    public String getCustTypeText() {
        return custTypeText;
    }

    public void setCustTypeText(String custTypeText) {
        this.custTypeText = custTypeText;
    }

    public String getCustActionBtnText() {
        return custActionBtnText;
    }

    public void setCustActionBtnText(String custActionBtnText) {
        this.custActionBtnText = custActionBtnText;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public boolean isShowDetailFlag() {
        return showDetailFlag;
    }

    public void setShowDetailFlag(boolean showDetailFlag) {
        this.showDetailFlag = showDetailFlag;
    }
}
