/*
 * Getter-only holder whose two constructors fill different field sets, sharing only id and name.
 * Any field the chosen constructor does not set stays null or false for the object's whole life.
 */
package in.oku.entity;

/**
 * Used in two forms: an association of the association list (id, name, description, image path,
 * address, join status), and a member row of an association's detail (user id, name, degree,
 * level, joining date, recognitions, rating).
 */
public class AssociationEntity {
    private long id;
    private String name;
    private String description;
    private String imageUri;
    private String address;
    private String status;
    private String degree;
    private String level;
    private String joinedAt;
    private String recog_by;
    /**
     * Set only by the member-form constructor, and there is no setter, so it cannot change
     * afterwards.
     */
    private boolean selected;
    /**
     * Kept as a string, as given, with no numeric parsing here.
     */
    private String rateValue;

    /**
     * List form: degree, level, joinedAt, recog_by and rateValue stay null, and selected stays
     * false.
     */
    public AssociationEntity(long id, String name, String description, String imageUri, String address, String status) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.imageUri = imageUri;
        this.address = address;
        this.status = status;
    }

    /**
     * Member form: description, imageUri, address and status stay null.
     */
    public AssociationEntity(long id, String name, String degree, String level, String joinedAt,
                             String recog_by, boolean selected, String rateValue) {
        this.id = id;
        this.name = name;
        this.degree = degree;
        this.level = level;
        this.joinedAt = joinedAt;
        this.recog_by = recog_by;
        this.selected = selected;
        this.rateValue = rateValue;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public String getDegree() {
        return degree;
    }

    public String getLevel() {
        return level;
    }

    public String getJoinedAt() {
        return joinedAt;
    }

    public String getRecog_by() {
        return recog_by;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getRateValue() {
        return rateValue;
    }
}
