/*
 * Saves a recent property search as a Room row. One row is kept per search type, filter JSON and
 * location. A newer identical search replaces the old row only if the insert allows it.
 */
package `in`.oku.xell.database.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity

import `in`.oku.entity.SearchSuggestion

import unnamed.SearchType

/**
 * Room needs every primary-key column to exist, and this class does not declare "location", so it
 * must come from the embedded SearchSuggestion's columns.
 */
@Entity(tableName = "broex_recent_search", primaryKeys = ["prop_type", "filter_pref", "location"])
data class BroexPropertySearch(
        @ColumnInfo(name = "timestamp") var timeStamp: Long,
        @ColumnInfo(name = "prop_type") var serviceType: SearchType = SearchType.BUY,
        @Embedded val suggestion: SearchSuggestion,
        @ColumnInfo(name = "filter_pref") var prefJson: String = "{}"
)
