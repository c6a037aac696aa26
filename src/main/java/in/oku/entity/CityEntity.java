package in.oku.entity;

/**
 * A city, or a subarea of a city, in the city selection lists. For a subarea, name is the subarea
 * and associateCity is the city that includes it; a city has no associateCity.
 */
public class CityEntity {
    private String name;
    private String associateCity;
    private boolean isCity;

    public CityEntity(String name, String associateCity, boolean isCity) {
        this.name = name;
        this.associateCity = associateCity;
        this.isCity = isCity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssociateCity() {
        return associateCity;
    }

    public void setAssociateCity(String associateCity) {
        this.associateCity = associateCity;
    }

    public boolean isCity() {
        return isCity;
    }

    public void setCity(boolean city) {
        isCity = city;
    }

    /**
     * The selection lists rely on this in contains, remove and removeAll: a freshly built entity
     * equals the listed one with the same name, associated city and kind.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CityEntity)) return false;
        CityEntity that = (CityEntity) o;
        return isCity == that.isCity
                && (name == null ? that.name == null : name.equals(that.name))
                && (associateCity == null ? that.associateCity == null : associateCity.equals(that.associateCity));
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (associateCity != null ? associateCity.hashCode() : 0);
        result = 31 * result + (isCity ? 1 : 0);
        return result;
    }
}
