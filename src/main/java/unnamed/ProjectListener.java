/*
 * Callback for a project list: a message string, plus item clicks and removals with an int.
 */
package unnamed;

import in.oku.xell.model.ProjectListItem;

public interface ProjectListener {
    void onMessage(String str);

    void onProjectClicked(ProjectListItem projectListItem, int i);

    void onProjectRemoved(ProjectListItem projectListItem, int i);
}
