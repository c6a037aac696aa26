/*
 * Pairs a cursor string with a feed list of project items.
 */
package `in`.oku.xell.model

import java.util.ArrayList

data class ProjectListEntity(var cursor: String, val feed: ArrayList<ProjectListItem>)
