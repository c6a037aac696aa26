package `in`.oku.xell.database.entity

/**
 * timestamp is nullable and stays null unless a value is given.
 */
data class BrokerSuggestion (

        var query: String,

        var searchTyoe: BrokerSearchType,

        var timestamp : Long? = null
)
