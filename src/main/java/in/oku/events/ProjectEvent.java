package in.oku.events;

import in.oku.entity.ProjectEntity;

/**
 * Posted when a project row is tapped: action is "selected", "recommended", "deleted" or "".
 */
public class ProjectEvent {
    private String action;
    private ProjectEntity entity;

    public ProjectEvent(String action, ProjectEntity entity) {
        this.action = action;
        this.entity = entity;
    }

    public String getAction() {
        return action;
    }

    public ProjectEntity getEntity() {
        return entity;
    }
}
