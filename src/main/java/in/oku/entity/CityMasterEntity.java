/*
 * Groups a list of cities under one header string, with a helper that appends more entries to that
 * list.
 */
package in.oku.entity;

import java.util.ArrayList;

public class CityMasterEntity {
    private String header;
    private ArrayList<CityEntity> cityList;

    public CityMasterEntity(String header, ArrayList<CityEntity> cityEntities) {
        this.header = header;
        this.cityList = cityEntities;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public ArrayList<CityEntity> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<CityEntity> cityList) {
        this.cityList = cityList;
    }

    /**
     * Appends in place to the list already held. When no list is set it does nothing, so the new
     * entries are dropped.
     */
    public void addSubArea(ArrayList<CityEntity> subAreaList) {
        if (cityList != null) {
            cityList.addAll(subAreaList);
        }
    }
}
