/*
 * Holds an optional error string and detail entity, both null by default.
 */
package `in`.oku.xell.model

data class RespEntity(
    var mError: String? = null,
    var mDetailEntity: DetailEntity? = null)
