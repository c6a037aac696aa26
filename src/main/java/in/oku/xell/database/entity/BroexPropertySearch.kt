package `in`.oku.xell.database.entity

import `in`.oku.entity.SearchSuggestion

import unnamed.SearchType

/**
 * prefJson defaults to an empty JSON object, not an empty string.
 */
data class BroexPropertySearch(
        var timeStamp: Long,
        var serviceType: SearchType = SearchType.BUY,
        val suggestion: SearchSuggestion,
        var prefJson: String = "{}"
)
