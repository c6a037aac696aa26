package in.oku.xell.model;

import com.google.gson.annotations.SerializedName;

/**
 * A locality of the Xell user's business area, as sent to and received from the server
 * (PUT /v1/user "localities", xellUser.localityList). The keys follow the locality search reply;
 * "id" and "name" are also accepted when reading.
 */
public class LocalityModel {
    @SerializedName(value = "locId", alternate = {"id"})
    private int id;
    @SerializedName(value = "locName", alternate = {"name"})
    private String name;
    @SerializedName("cityId")
    private int cityId;

    public LocalityModel(int id, String name, int cityId) {
        this.id = id;
        this.name = name;
        this.cityId = cityId;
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
}
