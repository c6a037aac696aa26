package in.oku.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A project (or location) of a city. Gson reads it from the project lists of the server
 * ({id, name, ptype, city}) and from the stored areaOfOperations list.
 */
public class ProjectEntity {
    @SerializedName("id")
    private int id;
    @SerializedName(value = "name", alternate = {"projectName"})
    private String projectName;
    @SerializedName(value = "ptype", alternate = {"category"})
    private String category;
    @SerializedName("city")
    private String city;

    public ProjectEntity(int id, String projectName, String category, String city) {
        this.id = id;
        this.projectName = projectName;
        this.category = category;
        this.city = city;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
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

    /**
     * Projects are equal when their ids are; the empty placeholder slot has id 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProjectEntity)) return false;
        return id == ((ProjectEntity) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
