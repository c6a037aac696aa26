/*
 * Broker search kinds, each with a fixed integer value.
 */
package `in`.oku.xell.database.entity

enum class BrokerSearchType(val value: Int) {
    NAME(1), LOCATION(2);

    /**
     * NAME shows as "Name".
     */
    override fun toString() = super.toString().toLowerCase().capitalize()
}
