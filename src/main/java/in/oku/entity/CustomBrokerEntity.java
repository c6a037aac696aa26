/*
 * Mutable bean built by the no-arg constructor and filled only through setters. Until a setter
 * runs, each string field is null and each int field is 0.
 */
package in.oku.entity;

/**
 * A broker item of a custom broker list (name, phone, level, recognised_by, degree, custom, dl,
 * rating).
 */
public class CustomBrokerEntity {
    private String name;
    private String phone;
    private String level;
    /**
     * degree and recognised_by are ints here, while BrokerEntity keeps the same values as strings.
     * Values moved between the two types need converting.
     */
    private int degree;
    private int recognised_by;
    private String custom;
    private String dl;
    /**
     * The rating stays a string, unlike degree and recognised_by.
     */
    private String rateValue;

    public CustomBrokerEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public int getRecognised_by() {
        return recognised_by;
    }

    public void setRecognised_by(int recognised_by) {
        this.recognised_by = recognised_by;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getDl() {
        return dl;
    }

    public void setDl(String dl) {
        this.dl = dl;
    }

    public String getRateValue() {
        return rateValue;
    }

    public void setRateValue(String rateValue) {
        this.rateValue = rateValue;
    }
}
