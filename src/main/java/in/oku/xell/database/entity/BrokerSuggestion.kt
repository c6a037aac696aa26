/*
 * Room row for a past broker search, one per query and search kind.
 */
package `in`.oku.xell.database.entity

import androidx.room.Entity

@Entity(tableName = "broex_broker_search", primaryKeys = ["query", "searchTyoe"])
data class BrokerSuggestion (

        var query: String,

        var searchTyoe: BrokerSearchType,

        var timestamp : Long? = null
)
