/*
 * Models one property listing or requirement. Its fixed fields are the ids, the user, the kind of
 * listing (mType, dType, pType), category, city, project and sync and active flags. Most
 * attributes such as bhk, sizes, floor, facing, price and rate sit in a JSONObject of tags and are
 * read by getters that turn a missing key into null or an empty string. The map-based constructor
 * takes known keys out of a parameter map, keeps the rest as tags and then builds a short
 * description. That description, the title and the price label are all text assembled from these
 * fields and tags. isMyProperty compares the owner with the phone number kept in shared
 * preferences.
 */
package in.oku.entity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PrefDataHandler;
import unnamed.TimeUtils;

public class PropertyEntity extends EntityImageCount {

    private long id;
    private String userId;
    private String userName;
    private long timestamp;
    private String propId;
    private String mType;
    private String pType;
    private String dType;
    private String category;
    private String city;
    private String project;
    private String landmark;
    private String shortDesc;
    private String title;
    private int isSync;
    /**
     * Attribute values keyed by lowercase names such as bhk, plotsize, floor and price. Every tag
     * getter reads from this object.
     */
    private JSONObject tags;
    private int isActive;
    private String isPrivate;

    /**
     * Zero when the project id is unknown or could not be parsed.
     */
    private long project_id;

    private boolean isSelected;
    private int recognised_by;
    private int degree;
    private String level;
    private String type;

    /**
     * Created lazily by getImagesEntityList, so it may be null until that getter runs.
     */
    private ArrayList<ImageEntity> imagesEntityList;

    private boolean isBtFlag;

    public boolean isBtFlag() {
        return isBtFlag;
    }

    public void setBtFlag(boolean btFlag) {
        isBtFlag = btFlag;
    }

    public PropertyEntity() {
    }

    public PropertyEntity(long id, JSONObject tags) {
        this.id = id;
        this.tags = tags;
    }

    /**
     * Sets id and isSync to zero explicitly. Other fields stay at their defaults until setters are
     * called.
     */
    public PropertyEntity(String propId, String mType, JSONObject tags) {
        this.id = 0l;
        this.propId = propId;
        this.mType = mType;
        this.tags = tags;
        this.isSync = 0;
    }

    public PropertyEntity(String propId, String mType) {
        this.id = 0l;
        this.propId = propId;
        this.mType = mType;
        this.isSync = 0;
    }

    /**
     * Builds a new, unsaved entry from form parameters. This constructor mutates the caller's map
     * by removing each known key. After it returns, the map holds only the keys that became tags.
     */
    public PropertyEntity(HashMap<String, String> params, JSONObject namePairs) {
        this.id = 0l;
        this.propId = "";
        this.mType = params.remove("mtype");
        this.pType = params.remove("ptype");
        this.dType = params.remove("dtype");
        this.category = params.remove("category");
        this.city = params.remove("city");
        this.project = params.remove("project");
        this.landmark = params.remove("landmark");
        try {
            // A missing key makes remove return null, and Long.parseLong(null) throws
            // NumberFormatException, so a missing project id and a non-numeric one both end up as
            // 0.
            this.project_id = Long.parseLong(params.remove("project_id"));
        } catch (NumberFormatException ne) {
            this.project_id = 0l;
        }
        // Removed and discarded so it does not end up among the tags.
        params.remove("cur_flow");
        // Every key still left, including any unrecognised one, becomes a tag.
        this.tags = new JSONObject(params);
        this.title = "no title";
        // Must run after dType, mType, category and tags are set, because generateShortDesc reads
        // all of them.
        this.shortDesc = generateShortDesc(namePairs);
        this.isSync = 0;
        this.timestamp = TimeUtils.now();
    }

    /**
     * Builds a separator-joined summary line. It starts with a prefix chosen from dType and mType,
     * then the category display name, then the optional bhk, servant room, plot size, floor size,
     * floor, vaastu and facing values. For example, sale plus inventory, category "apartment"
     * mapped to "Apartment", and bhk "3bhk" with no options block gives "For Sale", separator,
     * "Apartment", separator, "3BHK".
     */
    public String generateShortDesc(JSONObject namesMapping) {

        StringBuilder toReturn = new StringBuilder();

        // The comparisons ignore case. "originalbooking" matches whatever mType is. When no case
        // matches, no prefix is added and the text begins with the separator.
        if ("sale".equalsIgnoreCase(this.dType) && "requirement".equalsIgnoreCase(this.mType)) {
            toReturn.append("To Buy");
        } else if ("sale".equalsIgnoreCase(this.dType) && "inventory".equalsIgnoreCase(this.mType)) {
            toReturn.append("For Sale");
        } else if ("lease".equalsIgnoreCase(this.dType) && "inventory".equalsIgnoreCase(this.mType)) {
            toReturn.append("For Rent");
        } else if ("lease".equalsIgnoreCase(this.dType) && "requirement".equalsIgnoreCase(this.mType)) {
            toReturn.append("To Rent");
        } else if ("originalbooking".equalsIgnoreCase(this.dType)){
            toReturn.append("Original Booking");
        }

        // The separator is kept encoded as written; every part below is joined with this same
        // token.
        toReturn.append(" %E2%80%A2 ");

        try {
            // Looks up the category's display name under "names". If "names" or the key is absent,
            // the raw category is used.
            toReturn.append(namesMapping.getJSONObject("names").getString(this.getCategory()));
        } catch (JSONException e) {
            toReturn.append(this.getCategory());
        }

        // namesData stays null when there is no "options" block, which makes every lookup below
        // fall back to the raw tag value.
        JSONObject namesData = null;
        try {
            namesData = namesMapping.getJSONObject("options");
        } catch (JSONException e) {
            // no options; raw values are used below
        }

        if (this.getBhk() != null) {

            toReturn.append(" %E2%80%A2 ");

            try {
                // The raw bhk is upper-cased both when there is no options block and when the
                // lookup fails; a mapped name is used as given.
                toReturn.append(namesData != null ? namesData.getJSONObject("bhk").getString(this.getBhk()) : this.getBhk().toUpperCase());
            } catch (JSONException e) {
                toReturn.append(this.getBhk().toUpperCase());
            }

            if (this.getServantQtr() != null) {
                // Appended for any value other than "off", compared without case, so even an empty
                // string adds Servant Room.
                if (!this.getServantQtr().equalsIgnoreCase("off")) {
                    toReturn.append(" %E2%80%A2 ").append("Servant Room");
                }
            }
        }

        // Plot size and floor size are appended raw, with no name lookup.
        if (this.getPlotSize() != null) {
            toReturn.append(" %E2%80%A2 ");
            toReturn.append(this.getPlotSize());
        }

        if (this.getFloorSize() != null) {
            toReturn.append(" %E2%80%A2 ");
            toReturn.append(this.getFloorSize());
        }

        if (this.getFloor() != null) {
            toReturn.append(" %E2%80%A2 ");
            try {
                toReturn.append(namesData != null ? namesData.getJSONObject("floor").getString(this.getFloor()) : this.getFloor());
            } catch (JSONException e) {
                toReturn.append(this.getFloor());
            }
        }

        if (this.getVaastu() != null) {
            toReturn.append(" %E2%80%A2 ");
            try {
                toReturn.append(namesData != null ? namesData.getJSONObject("vaastu").getString(this.getVaastu()) : this.getVaastu());
            } catch (JSONException e) {
                toReturn.append(this.getVaastu());
            }
        }

        if (this.getFacing() != null) {
            toReturn.append(" %E2%80%A2 ");
            try {
                toReturn.append(namesData != null ? namesData.getJSONObject("facing").getString(this.getFacing()) : this.getFacing());
            } catch (JSONException e) {
                toReturn.append(this.getFacing());
            }
        }

        // Also stores the result in shortDesc, so calling this method changes the entity as well
        // as returning the text.
        this.shortDesc = toReturn.toString();

        return toReturn.toString();
    }

    /**
     * Returns the project name, or "BHK, project" when a bhk tag exists. For example, bhk "2bhk"
     * and project "Green Park" give "2BHK, Green Park".
     */
    public String getNewTitle() {
        String toReturn = getProject();
        if (getBhk() != null) {
            toReturn = getBhk().toUpperCase() + ", " + project;
        }
        return toReturn;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getPropId() {
        return propId;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public String getMType() {
        return mType;
    }

    public void setMType(String mType) {
        this.mType = mType;
    }

    public String getDType() {
        return dType;
    }

    public void setDType(String dType) {
        this.dType = dType;
    }

    public String getPType() {
        return pType;
    }

    public void setPType(String pType) {
        this.pType = pType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDisc) {
        this.shortDesc = shortDisc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JSONObject getTags() {
        return tags;
    }

    public void setTags(JSONObject tags) {
        this.tags = tags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLanmark(String landmark) {
        this.landmark = landmark;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    /**
     * Unlike the other tag getters, this one catches any exception, so a plotsize stored as a
     * non-string also yields null.
     */
    public String getPlotSize() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("plotsize");
        } catch (Exception e) {
            toReturn = null;
        }
        return toReturn;
    }

    /**
     * The tag getters below share one pattern: they return the tag cast to String, or null when
     * the key is absent. They catch only JSONException, so a value of another type reaches the
     * cast and raises ClassCastException.
     */
    public String getBhk() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("bhk");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getFloorSize() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("floorsize");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getIsBuilt() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("isbuilt");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getFloor() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("floor");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getTower() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("tower");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public long getProject_id() {
        return project_id;
    }

    public void setProject_id(long project_id) {
        this.project_id = project_id;
    }

    public String getParking() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("parking");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getReadyToMove() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("readytomove");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getFacing() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("facing");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getRoadSize() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("roadsize");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getVaastu() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("vaastu");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getFurnishing() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("furnishing");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getLift() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("lift");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getPowerBackup() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("powerbackup");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getServantQtr() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("servantqtr");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getRoofRights() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("roofrights");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    /**
     * Accepts a price stored as a String or as an Integer. For example, tags {"price": 5000000}
     * give "5000000". A missing price gives an empty string, not null.
     */
    public String getPrice() {
        String toReturn;
        try {
            try {
                toReturn = (String) this.tags.get("price");
            } catch (ClassCastException ce) {
                toReturn = String.valueOf(((Integer) tags.get("price")).intValue());
            }
        } catch (JSONException e) {
            toReturn = "";
        }
        return toReturn;
    }

    /**
     * Also returns an empty string rather than null when rate is absent, which is what
     * getPriceAndRateLabel checks for.
     */
    public String getRate() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("rate");
        } catch (JSONException e) {
            toReturn = "";
        }
        return toReturn;
    }

    public String getCheque() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("cheque");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getLeaseType() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("leasetype");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getFilThruDir() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("filthrudir");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getCam() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("cam");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public String getDescription() {
        String toReturn;
        try {
            toReturn = (String) this.tags.get("description");
        } catch (JSONException e) {
            toReturn = null;
        }
        return toReturn;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    /**
     * Joins a currency token with the price, then a separator with rate and unit. For example,
     * price "50 L", rate "5000" and plotsize "200 sqyd" give the price part followed by
     * "5000/sqyd". When neither price nor rate exists, the result is empty.
     */
    public String getPriceAndRateLabel() {
        StringBuilder toReturn = new StringBuilder("");
        String plotUnit = "";
        try {
            // The unit is the second space-separated word. If plotsize is missing, floorsize is
            // tried instead. A single-word size such as "200" leaves the unit empty, which gives
            // "5000/".
            final String[] ps = this.tags.getString("plotsize").split(" ");
            if (ps.length > 1) {
                plotUnit = ps[1];
            }
        } catch (Exception e) {
            // no plot size
            try {
                final String[] fs = this.tags.getString("floorsize").split(" ");
                if (fs.length > 1) {
                    plotUnit = fs[1];
                }
            } catch (Exception exs) {
                // no floor size
            }
        }
        String actualPrice = getPrice();
        if (actualPrice != null && !actualPrice.isEmpty()) {
            toReturn.append("%E2%82%B9 " +actualPrice);
        }

        String actualRate = getRate();
        if (actualRate != null && !actualRate.isEmpty()) {
            toReturn.append(" %E2%80%A2 " + actualRate + "/" + plotUnit);
        }
        return toReturn.toString();
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getRecognised_by() {
        return recognised_by;
    }

    public void setRecognised_by(int recognised_by) {
        this.recognised_by = recognised_by;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Never returns null, because the list is created on first use; later calls return that same
     * list.
     */
    public ArrayList<ImageEntity> getImagesEntityList() {

        if (imagesEntityList == null) {
            imagesEntityList = new ArrayList<>();
        }

        return imagesEntityList;
    }

    public void setImagesEntityList(ArrayList<ImageEntity> imagesEntityList) {
        this.imagesEntityList = imagesEntityList;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * True only when userId equals the "phone" preference, which defaults to an empty string.
     */
    public boolean isMyProperty() {
        if (userId.equals(PrefDataHandler.getInstance().getPrefs().getString("phone", "")))
            return true;
        else return false;
    }
}
