/*
 * Holds a contact's name, phone and city, plus two int flags, atBroex and isTopConnection, which
 * the argument constructors set to 0.
 */
package in.oku.entity;

public class ContactEntity{
    private String name;
    private String phone;
    private String city;
    private int atBroex;
    private int isTopConnection;

    /**
     * Leaves every field at its default: null strings and 0 flags.
     */
    public ContactEntity(){

    }


    /**
     * city stays null with this constructor.
     */
    public ContactEntity(String name, String phone) {
        this.name = name;
        this.phone = phone;
        this.atBroex = 0;
        this.isTopConnection = 0;

    }

    /**
     * Takes phone before name, the reverse of the two-argument constructor. Because both are
     * strings, swapped arguments compile and end up stored in the wrong fields.
     */
    public ContactEntity(String phone, String name, String city) {
        this.name = name;
        this.phone = phone;
        this.city = city;
        this.atBroex = 0;
        this.isTopConnection = 0;

    }

    public int getIsTopConnection() {
        return isTopConnection;
    }

    public void setIsTopConnection(int isTopConnection) {
        this.isTopConnection = isTopConnection;
    }

    public int getAtBroex() {
        return atBroex;
    }

    public void setAtBroex(int atBroex) {
        this.atBroex = atBroex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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
}
