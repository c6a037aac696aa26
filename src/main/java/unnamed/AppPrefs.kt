/*
 * Exposes app settings as typed getters, setters and properties on a companion object, each bound
 * to one fixed key in the store reached through PrefDataHandler.getInstance(). Every public
 * accessor goes through one of the private put/get helpers at the bottom, which look up the
 * handler again on each call, so no handler reference is kept here. Each write commits a single
 * key at once, and reads fall back to an empty string, 0, 0f, false or an empty set when the key
 * is absent. Some public pairs with different names share one key, so they read and write the same
 * entry.
 */
package unnamed

class AppPrefs {

    companion object PrefStore {

        fun getUserId(): String = getString2("user_id")

        fun setUserId(value: String) = putString2("user_id", value)

        @JvmStatic
        fun getUserName(): String = getString2("user_name")

        fun setUserName(value: String) = putString2("user_name", value)

        fun setEmail(value: String) = putString2("email", value)

        @JvmStatic
        fun getCityName(): String = getString2("city")

        fun setCity(value: String) = putString2("city", value)

        // Xell notification count
        @JvmStatic
        fun getXellNotificationCount(): Int = getInt2("xellNotificationCount")

        @JvmStatic
        fun setXellNotificationCount(value: Int) = putInt2("xellNotificationCount", value)

        /**
         * BroExRegistrationViewModel stores the server's city_json_version here during OTP
         * handling; until then it reads as 0.
         */
        var cityResynSeq: Int
            get() = getInt2("cityResynSeq")
            set(value) = putInt2("cityResynSeq", value)

        var password: String
            get() = getString2("password")
            set(value) = putString2("password", value)

        fun setAreaOfOperations(value: String) = putString2("areaOfOperations", value)

        /**
         * Writes the same "areaOfOperationSelection" key that getAreaOfOperationSelection reads.
         */
        fun setAreaOfOperationSelection(value: String) =
            putString2("areaOfOperationSelection", value)

        fun setSvr(value: Boolean) = putBoolean2("svr", value)

        @JvmStatic
        fun setPushIdUpdated(value: Boolean) = putBoolean2("pushIdUpdated", value)

        /**
         * Shares the "isOTPPage" key with isOTPPage(), so setOTPPage(true) makes that reader
         * return true.
         */
        fun setOTPPage(value: Boolean) = putBoolean2("isOTPPage", value)

        // --- Xell user fields ---
        fun getXellUserId(): String = getString2("xellUserId")

        fun setXellUserId(value: String) = putString2("xellUserId", value)

        fun getXellUserName(): String = getString2("xellUserName")

        fun setXellUserName(value: String) = putString2("xellUserName", value)

        fun getXellUserEmail(): String = getString2("xellUserEmail")

        fun setXellUserEmail(value: String) = putString2("xellUserEmail", value)

        fun setXellCityJsonVersion(value: Int) = putInt2("xellCityJsonVersion", value)

        // Flow / misc
        @JvmStatic
        fun getFlow(): String = getString2("flow")

        fun setFlow(value: String) = putString2("flow", value)

        fun getGcmToken(): String = getString2("gcm_token")

        @JvmStatic
        fun setGcmToken(value: String) = putString2("gcm_token", value)

        var referrer: String
            get() = getString2("referrer")
            set(value) = putString2("referrer", value)

        var referrerUpdated: Boolean
            get() = getBoolean2("isReferrerUpdated")
            set(value) = putBoolean2("isReferrerUpdated", value)

        @JvmStatic
        fun getPhone(): String = getString2("phone")

        fun setPhone(value: String) = putString2("phone", value)

        fun getToken(): String = getString2("token")

        fun setToken(value: String) = putString2("token", value)

        var toolWhiteLabelSaveCount: Int
            get() = getInt2("TOOL_WHITE_LABEL_SAVE_COUNT")
            set(value) = putInt2("TOOL_WHITE_LABEL_SAVE_COUNT", value)

        fun setFeedSortType(value: String) = putString2("feedSortType", value)

        var isAPartnerOrNot: Boolean
            @JvmStatic get() = getBoolean2("aPartnerOrNot")
            set(value) = putBoolean2("aPartnerOrNot", value)

        fun setNotVerifiedBroker(value: Boolean) = putBoolean2("notVerifiedBroker", value)

        fun isRateDialogFlag(): Boolean = getBoolean2("rateDialogFlag")

        // User rating
        @JvmStatic
        var userRating: Float
            get() = getFloat2("userRating")
            set(value) = putFloat2("userRating", value)

        // Upgrade
        var hardUpgradeVersion: String
            get() = getString2("hardUpgradeVersion")
            /**
             * Here only the setter is static for Java callers; the getter is reached through the
             * companion instance.
             */
            @JvmStatic set(value) = putString2("hardUpgradeVersion", value)

        var softUpgradeVersion: String
            get() = getString2("softUpgradeVersion")
            set(value) = putString2("softUpgradeVersion", value)

        // Xell current page
        fun getXellCurrentPage(): String = getString2("xellCurrentPage")

        @JvmStatic
        fun setXellCurrentPage(value: String) = putString2("xellCurrentPage", value)

        // Login
        @JvmStatic
        var isLogin: Boolean
            get() = getBoolean2("login")
            set(value) = putBoolean2("login", value)

        var isInitDone: Boolean
            /**
             * As with isAPartnerOrNot, only the getter is exposed statically to Java.
             */
            @JvmStatic get() = getBoolean2("initDone")
            set(value) = putBoolean2("initDone", value)

        /**
         * The stored key is "getAppInstall", so removeKey or any other direct access must use that
         * exact string.
         */
        fun setAppInstall(value: Boolean) = putBoolean2("getAppInstall", value)

        @JvmStatic
        fun isOTPPage(): Boolean = getBoolean2("isOTPPage")

        /**
         * Read-only here: nothing in this object writes "profileUpdate", so it stays false unless
         * another writer sets that key.
         */
        val isProfileUpdate: Boolean
            @JvmStatic get() = getBoolean2("profileUpdate")

        val isAppUpgrading: Boolean
            get() = getBoolean2("appUpgrading")

        val isVisitingCardPage: Boolean
            get() = getBoolean2("isVisitingCardPage")

        fun getAreaOfOperationSelection(): String = getString2("areaOfOperationSelection")

        /**
         * The getter returns a fresh copy, so unSynced.add("a") alone is lost; read the set,
         * change it, then assign it back to persist.
         */
        var unSynced: HashSet<String>
            get() = getStringSet2("unSynced")
            set(value) = putStringSet2("unSynced", value)

        var isFirstSwitchToBroExDone: Boolean
            get() = getBoolean2("isFirstSwitchToBroExDone")
            @JvmStatic set(value) = putBoolean2("isFirstSwitchToBroExDone", value)

        fun getXellUserProfile(): String = getString2("xellUserProfile")

        fun setXellUserProfile(value: String) = putString2("xellUserProfile", value)

        var filter: String
            get() = getString2("filter")
            set(value) = putString2("filter", value)

        /**
         * Takes the raw key, so callers must pass the literal an accessor uses, for example
         * "login" to clear isLogin.
         */
        @JvmStatic
        fun removeKey(key: String) {
            val prefDataHandler = PrefDataHandler.getInstance()
            prefDataHandler.editor.remove(key).commit()
        }

        /**
         * Each put helper fetches the handler's editor and commits just this one key, so a group
         * of setters makes one commit per value.
         */
        private fun putFloat2(key: String, value: Float) {
            val prefDataHandler = PrefDataHandler.getInstance()
            prefDataHandler.editor.putFloat(key, value).commit()
        }

        /**
         * A missing key reads as 0f.
         */
        private fun getFloat2(key: String): Float {
            val prefDataHandler = PrefDataHandler.getInstance()
            return prefDataHandler.prefs.getFloat(key, 0f)
        }

        private fun putInt2(key: String, value: Int) {
            val prefDataHandler = PrefDataHandler.getInstance()
            prefDataHandler.editor.putInt(key, value).commit()
        }

        /**
         * A missing key reads as 0, which callers cannot tell apart from a stored 0.
         */
        private fun getInt2(key: String): Int {
            val prefDataHandler = PrefDataHandler.getInstance()
            return prefDataHandler.prefs.getInt(key, 0)
        }

        private fun putString2(key: String, value: String) {
            val prefDataHandler = PrefDataHandler.getInstance()
            prefDataHandler.editor.putString(key, value).commit()
        }

        /**
         * A missing key reads as an empty string; the !! turns a null result from getString into a
         * NullPointerException rather than returning a nullable String.
         */
        private fun getString2(key: String): String {
            val prefDataHandler = PrefDataHandler.getInstance()
            return prefDataHandler.prefs.getString(key, "")!!
        }

        private fun putStringSet2(key: String, value: HashSet<String>) {
            val prefDataHandler = PrefDataHandler.getInstance()
            prefDataHandler.editor.putStringSet(key, value).commit()
        }

        /**
         * Copies the stored set into a new HashSet so the caller owns it; a missing key gives an
         * empty set.
         */
        private fun getStringSet2(key: String): HashSet<String> {
            val prefDataHandler = PrefDataHandler.getInstance()
            return HashSet<String>(prefDataHandler.prefs.getStringSet(key, HashSet<String>())!!)
        }

        private fun putBoolean2(key: String, value: Boolean) {
            val prefDataHandler = PrefDataHandler.getInstance()
            prefDataHandler.editor.putBoolean(key, value).commit()
        }

        /**
         * A missing key reads as false, which is also the default of every Boolean flag here.
         */
        private fun getBoolean2(key: String): Boolean {
            val prefDataHandler = PrefDataHandler.getInstance()
            return prefDataHandler.prefs.getBoolean(key, false)
        }
    }
}
