package in.oku.xell.model;

/**
 * A locality as the Xell locality search returns it ({locId, locName, cityId}). city is the city
 * name, filled only for localities read from the local database. Not the Room entity
 * in.oku.xell.database.entity.Locality.
 */
public class Locality extends LocalityModel {
    private String city;

    public Locality(int id, String name, int cityId, String city) {
        super(id, name, cityId);
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
