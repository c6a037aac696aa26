package unnamed

import android.widget.TextView

import java.util.HashMap

/**
 * No state, and getInstance returns a new instance on every call.
 */
class PriceFormatter private constructor() {
    /**
     * A new array is built on each read. The 23 steps are uneven: 0.01 apart near zero, 0.2 apart
     * near the top.
     */
    val sliderValues: DoubleArray
        get() = doubleArrayOf(
            0.00, 0.01, 0.02, 0.03, 0.04, 0.05, 0.06, 0.07,
            0.08, 0.09, 0.12, 0.14, 0.16, 0.18, 0.20, 0.24, 0.28,
            0.32, 0.36, 0.40, 0.60, 0.80, 1.00
        )

    /**
     * Shows the min and max price in thousands (below 1 lakh) or in decimal lakhs (up to 5 lakh).
     *
     * @param minPrice - minimum price (min budget)
     * @param maxPrice - maximum price (max budget)
     */
    fun setMinMaxPriceText(
                                minPrice: Double, maxPrice: Double,
                                mMinPriceTV: TextView,
                                mMaxPriceTV: TextView, rupeesText: String
    ) {
        // toInt drops the fraction: 99999.9 becomes 99999, which still shows as thousands.
        val intMinPrice = minPrice.toInt()
        val intMaxPrice = maxPrice.toInt()
        // Prices from 100000 to 99999 use neither branch. Negative prices and prices above 500000
        // do the same. In those cases the TextView keeps its old text.
        if (0 <= intMinPrice && intMinPrice <= 99999) setThousandText(
            intMinPrice,
            mMinPriceTV, rupeesText
        ) else if (100000 <= intMinPrice && intMinPrice <= 500000) setLakhDecimalText(
            intMinPrice,
            mMinPriceTV, rupeesText
        )
        if (0 <= intMaxPrice && intMaxPrice <= 99999) setThousandText(
            intMaxPrice,
            mMaxPriceTV, rupeesText
        ) else if (100000 <= intMaxPrice && intMaxPrice <= 500000) setLakhDecimalText(
            intMaxPrice,
            mMaxPriceTV, rupeesText
        )
    }

    /*
     * set the TextView (taken as parameter) as Lakh for corrosponding value;
     * */
    private fun setLakhDecimalText(price: Int, v: TextView, rupeesText: String?) {
        // Example: 250000 / 10000 = 25, times 0.1 = 2.5, shown as "2.5L". Cutting to three
        // characters trims float noise, so 30 * 0.1 shows as "3.0L".
        val lakhPrice = price / 10000
        val lakhInDecimal = lakhPrice * 0.1
        if (lakhInDecimal.toString().length >= 3) {
            val lakhText = lakhInDecimal.toString()
            v.text = "$rupeesText "+ lakhText.substring(0, 3) + "L"
        } else {
            v.text = "$rupeesText ${lakhPrice}L"
        }
    }

    /**
     * Shows the min and max budget in lakhs or in crores.
     *
     * @param minPrice - minimum price (min budget)
     * @param maxPrice - maximum price (max budget)
     */
    fun setBudgetText(
        minPrice: Double, maxPrice: Double, mMinPriceTV: TextView,
        mMaxPriceTV: TextView, rupeesText: String
    ) {
        val minBudget: Int = minPrice.toInt()
        val maxBudget: Int = maxPrice.toInt()
        // At exactly 9000000, min shows as lakhs ("90L") while max shows as crores ("0.9CR").
        if (minBudget > 9000000) {
            setCroreText(minBudget, mMinPriceTV, rupeesText)
        } else {
            setLakhText(minBudget, mMinPriceTV, rupeesText)
        }
        // A max above 50000000 leaves its TextView unchanged.
        if (maxBudget in 9000000..50000000) {
            setCroreText(maxBudget, mMaxPriceTV, rupeesText)
        } else if (maxBudget < 9000000) {
            setLakhText(maxBudget, mMaxPriceTV, rupeesText)
        }
    }

    /*
      * set the TextView (taken as parameter) as thousand for corrosponding value;
      * */
    private fun setThousandText(price: Int, v: TextView, rupeesText: String?) {
        // Integer division: 45500 shows as "45K".
        v.text = "$rupeesText ${price/1000}K"
    }

    /*
       * set the TextView (taken as parameter) as Lakh for corrosponding value;
       * */
    private fun setLakhText(price: Int, v: TextView, rupeesText: String?) {
        // Integer division: 2599999 shows as "25L".
        v.text = "$rupeesText ${price/100000}L"
    }

    /*
       * set the TextView (taken as parameter) as Crore for corrosponding value;
       * */
    private fun setCroreText(price: Int, v: TextView, rupeesText: String?) {
        // Example: 12500000 / 100000 = 125, times 0.01 = 1.25, shown as "1.25CR". Text longer than
        // four characters is cut, so 1.2345 shows as "1.23".
        val crorePrice = (price / 100000).toDouble()
        val croreInDecimal = crorePrice * 0.01
        var croreText = croreInDecimal.toString()
        if (croreText.length > 4) {
            croreText = croreText.substring(0, 4)
        }
        v.text = "$rupeesText ${croreText}CR"
    }

    /*
      * formats the price as K, L or CR; empty when out of range;
     * */
    fun formatPrice(price: Int): String {
        var priceText = ""
        // price is an Int, so every value from 10000000 up takes the CR branch. Only negatives
        // return "". Example: 25000000 gives "2CR".
        priceText = if (0 <= price && price <= 99999) {
            (price / 1000).toString() + "K"
        } else if (100000 <= price && price <= 9999999) {
            (price / 100000).toString() + "L"
        } else if (10000000 <= price && price <= 10000000000L) {
            (price / 10000000).toString() + "CR"
        } else {
            ""
        }
        return priceText
    }

    //Category of Broland
    fun getCategoryDisplayName(categoryKey: String): String {
        // The map is rebuilt on every call. An unknown key returns a single space, not an empty
        // string.
        val displayNames: HashMap<String, String> = HashMap()
        displayNames.put("multistoryapt", "MultiStorey Apartment")
        displayNames.put("builderfloor", "BuilderFloor")
        displayNames.put("independenthouse", "IndependentHouse")
        displayNames.put("farmlandhouse", "FarmLand")
        displayNames.put("plot", "Plot")
        displayNames.put("jvcollabres", "JV/Collaboration")
        displayNames.put("industrial", "Industrial Plot/Building")
        displayNames.put("warehouse", "Ware House")
        displayNames.put("commplot", "Commercial Plot/Building")
        displayNames.put("retailmall", "Retail Mall")
        displayNames.put("jvcollab", "JV / Commercial")
        displayNames.put("hotelschool", "School/Hospital/Hotel")
        displayNames.put("shopshowroom", "Shop/Showroom")
        displayNames.put("itpark", "IT Park")
        displayNames.put("officespace", "Office Space")
        displayNames.put("prelease", "Pre-Leased/Rented Option")
        return if (displayNames.containsKey(categoryKey)) {
            displayNames.get(categoryKey).toString()
        } else {
            " "
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): PriceFormatter {
            return PriceFormatter()
        }
    }
}
