package in.oku.xell.model;

import com.google.gson.annotations.SerializedName;

/**
 * A locality as the Xell locality search returns it ({locId, locName, cityId}). city is the city
 * name, filled only for localities read from the local database. Not the Room entity
 * in.oku.xell.database.entity.Locality.
 */
public class Locality {
    @SerializedName("locId")
    private int id;
    @SerializedName("locName")
    private String name;
    @SerializedName("cityId")
    private int cityId;
    private String city;

    public Locality(int id, String name, int cityId, String city) {
        this.id = id;
        this.name = name;
        this.cityId = cityId;
        this.city = city;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCity() {
        return city;
    }
}
