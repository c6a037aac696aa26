/*
 * Carries the full detail of one inventory listing as delivered in JSON: address, size, price, key
 * and owner information, amenities, tenant preferences, images and site visits. Only Gson fills
 * it, and setters can change it afterwards. Unlike the other entities here it is not Parcelable,
 * so it cannot be put into a Bundle or Intent as a Parcelable. Every scalar value, including
 * price, rating, year and floor size, is kept as the raw String from the JSON. Code that needs a
 * number must parse it and must handle null when the key was absent.
 */
package in.oku.fastfox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InventoryDetailEntity {
    private String address;
    private String bhk;
    /**
     * The rating is kept as text and is not parsed or range-checked here.
     */
    @SerializedName("avg_cust_rating")
    private String averageCustomerRating;
    /**
     * Each element of the images array becomes an InventoryDetailImageEntity, which reads the keys
     * url, line_1 and line_2.
     */
    @SerializedName("images")
    private ArrayList<InventoryDetailImageEntity> imageEntities;
    private String furnishing;
    private String price;
    /**
     * Key availability and key details come from two separate JSON keys, and nothing here links
     * one to the other.
     */
    @SerializedName("key_availability")
    private String keyAvailability;
    @SerializedName("key_details")
    private String keyDetails;
    @SerializedName("owner_vicinity")
    private String ownerVicinity;
    @SerializedName("owner_details")
    private String ownerDetails;
    @SerializedName("extra_info")
    private String extraInformation;
    private String parking;
    @SerializedName("power_backup")
    private String powerBackup;
    @SerializedName("top_floor")
    private String topFloor;
    @SerializedName("floor_size")
    private String floorSize;
    private String flooring;
    @SerializedName("construction_year")
    private String constructionYear;
    /**
     * This and the following tenant-preference fields are stored as raw strings, with no check of
     * their allowed values in this class.
     */
    @SerializedName("male_bachelors")
    private String maleBachelors;
    @SerializedName("female_bachelors")
    private String femaleBachelors;
    private String businessman;
    private String family;
    /**
     * The annotation's spelling must match the JSON key exactly. Changing it, without the same
     * change on the server, would leave this field null.
     */
    @SerializedName("non_vegeterian")
    private String nonVegeterian;
    private String pets;
    private String ews;

    /**
     * This field has no annotation, so the JSON key is visits under the default naming policy. It
     * stays null when the key is missing.
     */
    private ArrayList<SiteVisitEntity> visits;

    public String getAverageCustomerRating() {
        return averageCustomerRating;
    }

    public void setAverageCustomerRating(String averageCustomerRating) {
        this.averageCustomerRating = averageCustomerRating;
    }

    /**
     * Returns the list object held by this entity, so changes made through it show up in later
     * calls.
     */
    public ArrayList<InventoryDetailImageEntity> getImageEntities() {
        return imageEntities;
    }

    public void setImageEntities(ArrayList<InventoryDetailImageEntity> imageEntities) {
        this.imageEntities = imageEntities;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBhk() {
        return bhk;
    }

    public void setBhk(String bhk) {
        this.bhk = bhk;
    }

    public String getFurnishing() {
        return furnishing;
    }

    public void setFurnishing(String furnishing) {
        this.furnishing = furnishing;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getKeyAvailability() {
        return keyAvailability;
    }

    public void setKeyAvailability(String keyAvailability) {
        this.keyAvailability = keyAvailability;
    }

    public String getKeyDetails() {
        return keyDetails;
    }

    public void setKeyDetails(String keyDetails) {
        this.keyDetails = keyDetails;
    }

    public String getOwnerVicinity() {
        return ownerVicinity;
    }

    public void setOwnerVicinity(String ownerVicinity) {
        this.ownerVicinity = ownerVicinity;
    }

    public String getOwnerDetails() {
        return ownerDetails;
    }

    public void setOwnerDetails(String ownerDetails) {
        this.ownerDetails = ownerDetails;
    }

    public String getExtraInformation() {
        return extraInformation;
    }

    public void setExtraInformation(String extraInformation) {
        this.extraInformation = extraInformation;
    }

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getPowerBackup() {
        return powerBackup;
    }

    public void setPowerBackup(String powerBackup) {
        this.powerBackup = powerBackup;
    }

    public String getTopFloor() {
        return topFloor;
    }

    public void setTopFloor(String topFloor) {
        this.topFloor = topFloor;
    }

    public String getFloorSize() {
        return floorSize;
    }

    public void setFloorSize(String floorSize) {
        this.floorSize = floorSize;
    }

    public String getFlooring() {
        return flooring;
    }

    public void setFlooring(String flooring) {
        this.flooring = flooring;
    }

    public String getConstructionYear() {
        return constructionYear;
    }

    public void setConstructionYear(String constructionYear) {
        this.constructionYear = constructionYear;
    }

    public String getMaleBachelors() {
        return maleBachelors;
    }

    public void setMaleBachelors(String maleBachelors) {
        this.maleBachelors = maleBachelors;
    }

    public String getFemaleBachelors() {
        return femaleBachelors;
    }

    public void setFemaleBachelors(String femaleBachelors) {
        this.femaleBachelors = femaleBachelors;
    }

    public String getBusinessman() {
        return businessman;
    }

    public void setBusinessman(String businessman) {
        this.businessman = businessman;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getNonVegeterian() {
        return nonVegeterian;
    }

    public void setNonVegeterian(String nonVegeterian) {
        this.nonVegeterian = nonVegeterian;
    }

    public String getPets() {
        return pets;
    }

    public void setPets(String pets) {
        this.pets = pets;
    }

    public String getEws() {
        return ews;
    }

    public void setEws(String ews) {
        this.ews = ews;
    }
    /**
     * Returns the visits list itself, or null when the JSON had no visits key and no setter was
     * called.
     */
    public ArrayList<SiteVisitEntity> getVisits() {
        return visits;
    }

    public void setVisits(ArrayList<SiteVisitEntity> visits) {
        this.visits = visits;
    }
}
