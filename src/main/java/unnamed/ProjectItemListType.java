/*
 * Captures ArrayList<ProjectListItem> at runtime so Gson can parse project search results.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import in.oku.xell.model.ProjectListItem;

import java.util.ArrayList;

public final class ProjectItemListType extends TypeToken<ArrayList<ProjectListItem>> {
  ProjectItemListType() {}
}
