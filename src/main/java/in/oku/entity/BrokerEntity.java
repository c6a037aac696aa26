/*
 * Mutable holder whose fields are all strings. Each constructor sets a subset, and any field can
 * be changed later through its setter.
 */
package in.oku.entity;

/**
 * A broker, or a phone contact, in the broker lists. id is the phone number (user id). The values
 * of the broker search reply are kept as strings, as they arrive.
 */
public class BrokerEntity {
    /**
     * Filled from the constructors' phone parameter, so getId returns that phone number unless
     * setId replaces it.
     */
    private String id;
    private String name;
    private String city;
    private String level;
    private String recognisedBy;
    private String degree;
    private String rateValue;
    private String company;

    /**
     * Contact form: only id and name are set, and every other field stays null until a setter
     * fills it.
     */
    public BrokerEntity(String phone, String name) {
        this.id = phone;
        this.name = name;
    }

    /**
     * Search-reply form: every field except company is set, and company is filled only through
     * setCompany.
     */
    public BrokerEntity(String phone, String name, String city, String level, String recognisedBy,
                        String degree, String rateValue) {
        this.id = phone;
        this.name = name;
        this.city = city;
        this.level = level;
        this.recognisedBy = recognisedBy;
        this.degree = degree;
        this.rateValue = rateValue;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRecognisedBy() {
        return recognisedBy;
    }

    public void setRecognisedBy(String recognisedBy) {
        this.recognisedBy = recognisedBy;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getRateValue() {
        return rateValue;
    }

    public void setRateValue(String rateValue) {
        this.rateValue = rateValue;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
