/*
 * Holds site-visit information for one property: a description, three exclusivity strings, and a
 * list of child records, each giving a visit date and the phone and name of the person involved.
 * Callers add to or replace the child list through its getter or setter.
 */
package in.oku.entity;

import java.util.ArrayList;

public class MySiteVisitParentEntity {
    private String description;
    private String exclusivity;
    private String exclusivity_granted;
    private String exclusivity_reason;

    /**
     * Starts as an empty list, so the getter returns non-null unless setChildEntities is passed
     * null. The getter returns this same list object, so adding to what it returns changes this
     * entity.
     */
    private ArrayList<MySiteVisitChildEntity> childEntities = new ArrayList<>();

    public ArrayList<MySiteVisitChildEntity> getChildEntities() {
        return childEntities;
    }

    public void setChildEntities(ArrayList<MySiteVisitChildEntity> childEntities) {
        this.childEntities = childEntities;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExclusivity() {
        return exclusivity;
    }

    public void setExclusivity(String exclusivity) {
        this.exclusivity = exclusivity;
    }

    public String getExclusivity_reason() {
        return exclusivity_reason;
    }

    public void setExclusivity_reason(String exclusivity_reason) {
        this.exclusivity_reason = exclusivity_reason;
    }

    public String getExclusivity_granted() {
        return exclusivity_granted;
    }

    public void setExclusivity_granted(String exclusivity_granted) {
        this.exclusivity_granted = exclusivity_granted;
    }

    /**
     * One visit record. Because the class is static, it can be created without a parent instance
     * and added to any parent's list.
     */
    public static class MySiteVisitChildEntity{
        private String visit_date;
        private String emp_broker_phone;
        private String emp_broker_name;

        public String getVisit_date() {
            return visit_date;
        }

        public void setVisit_date(String visit_date) {
            this.visit_date = visit_date;
        }

        public String getEmp_broker_phone() {
            return emp_broker_phone;
        }

        public void setEmp_broker_phone(String emp_broker_phone) {
            this.emp_broker_phone = emp_broker_phone;
        }

        public String getEmp_broker_name() {
            return emp_broker_name;
        }

        public void setEmp_broker_name(String emp_broker_name) {
            this.emp_broker_name = emp_broker_name;
        }
    }
}
