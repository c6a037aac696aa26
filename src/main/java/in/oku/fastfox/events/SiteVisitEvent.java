/*
 * Carries a list of site-visit entities, an action string and an optional address as one event
 * object, with getters and setters for each field.
 */
package in.oku.fastfox.events;

import in.oku.fastfox.entity.SiteVisitEntity;

import java.util.ArrayList;

public class SiteVisitEvent {
    private ArrayList<SiteVisitEntity> entityArrayList;
    private String action;
    private String address;

    /**
     * Address stays null with this constructor, so any reader of getAddress must allow for a
     * missing address.
     */
    public SiteVisitEvent(ArrayList<SiteVisitEntity> entityArrayList, String action) {
        this.entityArrayList = entityArrayList;
        this.action = action;
    }

    /**
     * Address comes before action in this parameter list, the reverse of the field order, so
     * swapping the two strings compiles but mixes them up.
     */
    public SiteVisitEvent(ArrayList<SiteVisitEntity> entityArrayList, String address, String action) {
        this.entityArrayList = entityArrayList;
        this.action = action;
        this.address = address;
    }

    public ArrayList<SiteVisitEntity> getEntityArrayList() {
        return entityArrayList;
    }

    public void setEntityArrayList(ArrayList<SiteVisitEntity> entityArrayList) {
        this.entityArrayList = entityArrayList;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
