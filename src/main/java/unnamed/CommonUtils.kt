/*
 * Holds stateless helpers in a named companion object, reached through the class without an
 * instance, for parsing, validation, HTML-to-text and lookup tasks. The methods share no state and
 * never call each other. The Android-facing ones take a Context, except highlighting, which
 * resolves its colour through the application object.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.Toast
import androidx.core.content.ContextCompat
import `in`.oku.broex.BroexApp
import java.net.URLDecoder

class CommonUtils {

    companion object Helper {
        /**
         * Key and value are URL-decoded as UTF-8, and a repeated key keeps the later value.
         */
        fun parseQueryParams(query: String): HashMap<String, String> {
            val result = HashMap<String, String>()
            for (param in query.split(*charArrayOf())) {
                val entry = param.split(*charArrayOf())
                val keyValue = URLDecoder.decode(entry[0], "UTF-8")
                val value= URLDecoder.decode(entry[1], "UTF-8")
                result[keyValue] = value
            }
            return result
        }

        /**
         * Accepts exactly ten ASCII digits, so a plus sign, spaces or dashes fail.
         */
        fun isValidPhone(phone: String): Boolean =
            """^[0-9]{10}$""".toRegex().matches(phone)

        fun showToast(context: Context, message: String) =
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

        fun getAppVersion() =
            "10.5.0".split("-")[0].trim()

        /**
         * Compares dot-separated parts as numbers from the left and returns at the first
         * difference: 1.2 against 1.10 compares 2 with 10 and returns true. Null, missing or
         * non-numeric parts count as 0, so 1.0 against 1 returns false.
         */
        fun isOlderVersion(current: String?, required: String?): Boolean {
            val a = current.orEmpty().split(".")
            val b = required.orEmpty().split(".")
            for (i in 0 until maxOf(a.size, b.size)) {
                val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
                val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
                if (x != y) return x < y
            }
            return false
        }

        @Suppress("DEPRECATION")
        fun stripHtml(content: String?): String {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT).toString(), Html.FROM_HTML_MODE_COMPACT)
                    .toString()
            } else {
                Html.fromHtml(content).toString()
            }
        }

        @Suppress("DEPRECATION")
        fun toHtmlText(content: String?): CharSequence? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(content)
            }
        }

        /**
         * Each pass removes the first <b>, then the first </b> of the shortened text, and colours
         * the range between them. For a<b>bc</b>d, <b> sits at 1, leaving abc</b>d with </b> at 3,
         * so bc (1 to 3) is coloured. The colour is a resource id resolved through the application
         * context.
         */
        fun highlightSegments(query: String?, color: Int): CharSequence {
            var string = SpannableString(query)
            while (string.contains("<b>")) {
                val startPos = string.indexOf("<b>")
                var endPos = string.indexOf("</b>")
                string = SpannableString(string.replaceRange(startPos, startPos + 3, ""))
                endPos = string.indexOf("</b>")
                string = SpannableString(string.replaceRange(endPos, endPos + 4, ""))
                string.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(BroexApp.getAppContext(), color)),
                    startPos,
                    endPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return string
        }

        /**
         * Matches against localized resource strings, so any other value returns an empty list.
         */
        fun getPropertyCategories(propertyType: String, context: Context): ArrayList<String> {
            val types = arrayListOf<String>()
            when(propertyType) {
                context.getString(R.string.property_type_residential) -> types.addAll(context.resources.getStringArray(R.array.residential_array))
                context.getString(R.string.property_type_commercial) -> types.addAll(context.resources.getStringArray(R.array.commercial_array))
            }
            return types
        }

        /**
         * Only ids 11 to 18 and 31 to 40 are keys, and any other id makes the final !! throw a
         * NullPointerException.
         */
        fun getPropertyTypeName(propertyTypeId: String): String {
            val propertyTypeMap = hashMapOf<String, String>()
            propertyTypeMap["11"]= "Multi Storey Apartment"
            propertyTypeMap["12"]= "Builder Floor"
            propertyTypeMap["13"]= "Studio Apartment"
            propertyTypeMap["14"]= "Group Housing"
            propertyTypeMap["15"]= "Independent House"
            propertyTypeMap["16"]= "Plot"
            propertyTypeMap["17"]= "Farm Land / Farm House"
            propertyTypeMap["18"]= "JV / Collaboration"

            propertyTypeMap["31"]="Industrial Plot / Building"
            propertyTypeMap["32"]="Shop / Showroom"
            propertyTypeMap["33"]="Office Space"
            propertyTypeMap["34"]="Ware House"
            propertyTypeMap["35"]="IT Park"
            propertyTypeMap["36"]="Pre-Leased / Rented Option"
            propertyTypeMap["37"]="Retain Mall"
            propertyTypeMap["38"]="Commercial Plot / Building"
            propertyTypeMap["39"]="JV / Commercial"
            propertyTypeMap["40"]="School / Hospital / Hotel"
            return propertyTypeMap[propertyTypeId]!!
        }
    }
}
