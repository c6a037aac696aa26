/*
 * Gson type token whose generic superclass lets fromJson rebuild an ArrayList of ProjectEntity at
 * runtime.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import in.oku.entity.ProjectEntity;

import java.util.ArrayList;

public final class ProjectListToken extends TypeToken<ArrayList<ProjectEntity>> {
    ProjectListToken() {}
}
