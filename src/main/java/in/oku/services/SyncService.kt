/*
 * Runs a multi-step data download as a bound Android service. Once a client binds and registers a
 * SyncCallback, a background thread reads the set of pending sync keys from AppPrefs, seeding a
 * default set if it is empty, and sends one API request per key. Each response handler stores the
 * downloaded data locally and removes its key, and the set is written back to AppPrefs.unSynced
 * after each change, so keys not yet completed carry over to the next run. When the set becomes
 * empty, finishSync sets completion flags, clears several stored keys and calls onSuccess. A
 * failed request or a non-success status calls onFailure2 instead.
 */
package `in`.oku.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import `in`.oku.broex.BroexApp
import `in`.oku.entity.FeedEntity
import `in`.oku.entity.PropertyEntity
import `in`.oku.entity.ShortListEntity
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.ApiCallback
import unnamed.ApiRequestSender
import unnamed.ApiResponse
import unnamed.ApiResponseCallback
import unnamed.AppPrefs
import unnamed.AppUtils
import unnamed.ChatDao
import unnamed.ChatMessageStore
import unnamed.CityDataCleaner
import unnamed.ConfigDao
import unnamed.DetailedThrowable
import unnamed.FeedDao
import unnamed.XellUserHelper
import unnamed.PrefDataHandler
import unnamed.PropertyDao
import unnamed.ProjectVersionStore
import com.android.volley.Request
import unnamed.AppState
import unnamed.ShortListDao

/**
 * Implements ApiCallback so that every request sent through ApiRequestSender with this as the
 * callback reports back here. onResponse then dispatches on response.path.
 */
class SyncService : Service(), ApiCallback {

    private val binder = LocalBinder()
    private var callback: SyncCallback? = null
    /**
     * Read from AppPrefs.isAppUpgrading in runSync. It decides both whether the upgrade key is
     * seeded and whether the upgrade request is sent.
     */
    private var isUpgraded: Boolean = false
    /**
     * Keys of sync steps not yet completed. runSync, markSynced and the chat handler all reassign
     * it from AppPrefs.unSynced, so the stored copy is the source of truth and this field holds
     * the latest read.
     */
    private var pendingSyncs = HashSet<String>()

    override fun onBind(intent: Intent?): IBinder = binder

    override fun <T : Any?> onStart(response: ApiResponse<T>?) {}

    /**
     * Only reports failure to the callback. The stored keys are left as they are, so a later run
     * retries them.
     */
    override fun <T : Any?> onFailure(response: ApiResponse<T>?) { abortSync() }

    /**
     * Call this after binding. The callback is stored before the thread starts, so no result can
     * be reported before it is set. Each call starts another full sync run on a new thread.
     */
    fun setCallback(mCallBackReturn: SyncCallback) {
        this.callback = mCallBackReturn
        object : Thread() {
            override fun run() = runSync()
        }.start()
    }

    private fun runSync() {
        pendingSyncs = AppPrefs.unSynced
        isUpgraded = AppPrefs.isAppUpgrading

        // An empty stored set is seeded with the defaults. A non-empty set is left as it is, so a
        // run that stopped partway retries only the keys still pending.
        if (pendingSyncs.isEmpty()) addDefaultKeys()

        sendUpgradeRequest()
        dispatchPending()
    }

    /**
     * Six keys are always added, the upgrade key only when upgrading, and the profile key only for
     * Xell users. The message key is not seeded here; the chat handler adds it once the chat list
     * arrives. The set is saved at once so progress is tracked across runs.
     */
    private fun addDefaultKeys() {
        pendingSyncs.add("/chat/sync/v2")
        pendingSyncs.add("/sync/projects/new")
        pendingSyncs.add("/property/sync/v2/inventory")
        pendingSyncs.add("/property/sync/v2/requirement")
        pendingSyncs.add("/sortlist/sync/v2")
        pendingSyncs.add("/v3/getFeeds/")
        if (isUpgraded) {
            pendingSyncs.add("/user/upgrade/app")
        }
        if (XellUserHelper.isXellUser()) {
            pendingSyncs.add("/v1/user")
        }
        AppPrefs.unSynced = pendingSyncs
    }

    private fun sendUpgradeRequest() {
        // Both checks are needed. On a resumed run the upgrade flag may still be set after the
        // upgrade key was already removed.
        if (isUpgraded && pendingSyncs.contains("/user/upgrade/app")) {
            val params = BroexApp.getAuthParams()
            params.put("device_info", AppUtils.getDeviceInfo(this))
            params.put("app_version", AppUtils.getAppVersionName(this))
            val sender = ApiRequestSender(this)
            sender.sendRequest("/user/upgrade/app", params, null, "/user/upgrade/app",
                Request.Priority.IMMEDIATE, "default", this)
        }
    }

    /**
     * Each call only sends a request; the matching onResponse branch stores the result and removes
     * the key. The message key is checked so that a run resumed after a partial chat sync keeps
     * pulling messages.
     */
    private fun dispatchPending() {
        if (pendingSyncs.contains("/sync/projects/new")) syncProjects()
        if (pendingSyncs.contains("/chat/sync/v2")) syncChats()
        if (pendingSyncs.contains("/sortlist/sync/v2")) syncShortList()
        if (pendingSyncs.contains("/property/sync/v2/requirement")) syncRequirements()
        if (pendingSyncs.contains("/property/sync/v2/inventory")) syncInventory()
        if (pendingSyncs.contains("/v3/getFeeds/")) syncFeeds()
        if (pendingSyncs.contains("/v1/user")) fetchUserProfile()
        if (pendingSyncs.contains("/chat/syncmessage/v2")) syncMessages()
    }

    /**
     * Requests messages for the first peer not yet synced. If there is none, it marks the message
     * key done. The response handler marks that peer synced and calls this again, so peers are
     * fetched one request at a time until getFirstUnsyncedUserId returns empty.
     */
    private fun syncMessages() {
        val peerId = ChatDao.getFirstUnsyncedUserId(this)
        if (TextUtils.isEmpty(peerId)) {
            markSynced("/chat/syncmessage/v2")
        } else {
            val params = BroexApp.getAuthParams()
            params.put("ts", "")
            params.put("pid", peerId)
            val sender = ApiRequestSender(this)
            sender.sendRequest("/chat/syncmessage/v2", params, null, "/chat/syncmessage/v2",
                Request.Priority.IMMEDIATE, "default", this)
        }
    }

    private fun syncChats() {
        val params = BroexApp.getAuthParams()
        val sender = ApiRequestSender(this)
        sender.sendRequest("/chat/sync/v2", params, null, "/chat/sync/v2",
            Request.Priority.IMMEDIATE, "default", this)
    }

    private fun syncProjects() {
        val params = BroexApp.getAuthParams()
        // The stored city name is sent with the request for the project list.
        params.put("city", AppPrefs.getCityName())
        val sender = ApiRequestSender(this)
        sender.sendRequest("/sync/projects/new", params, null, "/sync/projects/new",
            Request.Priority.IMMEDIATE, "default", this)
    }

    private fun syncInventory() {
        val params = BroexApp.getAuthParams()
        params.put("param", "new_desc")
        params.put("mtype", "inventory")
        val sender = ApiRequestSender(this)
        // Inventory and requirement post to the same URL and differ only by mtype. onResponse
        // tells their replies apart by comparing response.path with the distinct key passed as the
        // fourth argument.
        sender.sendRequest("/property/sync/v2", params, null, "/property/sync/v2/inventory",
            Request.Priority.IMMEDIATE, "default", this)
    }

    private fun syncRequirements() {
        val params = BroexApp.getAuthParams()
        params.put("mtype", "requirement")
        params.put("param", "new_desc")
        val sender = ApiRequestSender(this)
        sender.sendRequest("/property/sync/v2", params, null, "/property/sync/v2/requirement",
            Request.Priority.IMMEDIATE, "default", this)
    }

    /**
     * The sort type comes from userFeedSortType first, then feedSortType, and finally falls back
     * to "recent". The filter is added only when the chosen type is "recent", compared
     * case-insensitively. For example, an empty userFeedSortType with feedSortType "top" sends
     * feedSortType=top and no filter.
     */
    private fun syncFeeds() {
        val params = BroexApp.getAuthParams()
        val uType = AppUtils.getPrefString("userFeedSortType")
        val fType = AppUtils.getPrefString("feedSortType")
        when {
            !TextUtils.isEmpty(uType) -> {
                params.put("feedSortType", uType)
                if (uType.equals("recent", ignoreCase = true)) {
                    params.put("filter", AppPrefs.filter)
                }
            }
            !TextUtils.isEmpty(fType) -> {
                params.put("feedSortType", fType)
                if (fType.equals("recent", ignoreCase = true)) {
                    params.put("filter", AppPrefs.filter)
                }
            }
            else -> {
                params.put("feedSortType", "recent")
                params.put("filter", AppPrefs.filter)
            }
        }
        val sender = ApiRequestSender(this)
        // This is the only request here sent at HIGH rather than IMMEDIATE priority.
        sender.sendRequest("/v3/getFeeds/", params, null, "/v3/getFeeds/",
            Request.Priority.HIGH, "default", this)
    }

    private fun syncShortList() {
        val params = BroexApp.getAuthParams()
        val sender = ApiRequestSender(this)
        sender.sendRequest("/sortlist/sync/v2", params, null, "/sortlist/sync/v2",
            Request.Priority.IMMEDIATE, "default", this)
    }

    /**
     * Each branch handles one sync key. On status "success" it stores the data and calls
     * markSynced; otherwise it calls abortSync. The org.json getters throw when a field is
     * missing, so every field read here must be present in the reply.
     */
    override fun <T : Any?> onResponse(response: ApiResponse<T>?) {
        val raw = response!!.responseBody
        val obj = JSONObject(raw)

        if ("/chat/sync/v2" == response.path) {
            if ("success" == obj.getString("status")) {
                val chatArr = obj.getJSONArray("resp")
                ChatDao.insertChats(this, chatArr)
                // The stored set is reread before the message key is added, so that keys removed
                // by other handlers stay removed. The key is added and saved before chat is marked
                // done, so the set cannot become empty in between and trigger finishSync while
                // messages are still pending.
                pendingSyncs = AppPrefs.unSynced as HashSet<String>
                pendingSyncs.add("/chat/syncmessage/v2")
                AppPrefs.unSynced = pendingSyncs
                markSynced("/chat/sync/v2")
                syncMessages()
            } else abortSync()
        }

        if ("/chat/syncmessage/v2" == response.path) {
            // This uses the same lookup as syncMessages, so it returns the peer whose messages
            // were just requested as long as that peer is still unsynced.
            val peerId = ChatDao.getFirstUnsyncedUserId(this)
            if ("success" == obj.getString("status")) {
                ChatMessageStore.saveMessagesFromJson(this, peerId, obj.getJSONArray("resp"))
                // Setting the flag to 1 moves getFirstUnsyncedUserId on to the next peer. The
                // following syncMessages call either requests that peer or, when none remain,
                // marks the message key done.
                ChatDao.setSync(this, peerId, 1)
                syncMessages()
            } else abortSync()
        }

        if ("/user/upgrade/app" == response.path) {
            if (obj.getString("status") == "success") {
                // The user level comes from resp.level and is saved under the preference key
                // "level".
                val lvl = obj.getJSONObject("resp").getString("level")
                PrefDataHandler.getInstance().editor.putString("level", lvl)
                PrefDataHandler.getInstance().editor.commit()
                markSynced("/user/upgrade/app")
            } else abortSync()
        }

        if ("/sync/projects/new" == response.path) {
            if ("success" == obj.getString("status")) {
                val rData = obj.getJSONObject("resp")
                val pArr = rData.getJSONArray("projects")
                val vObj = rData.getJSONObject("project_versions")
                CityDataCleaner.saveProjects(this, pArr)
                // Each key in project_versions carries an integer version. A key that is already
                // stored is updated and a new key is inserted, so each key keeps a single stored
                // version. For example, {"a":3} with "a" already stored updates "a" to 3.
                for (key in AppUtils.sortedKeys(vObj)) {
                    val pVer = vObj.getInt(key)
                    if (ProjectVersionStore.hasProjectVersion(this, key))
                        ProjectVersionStore.updateProjectVersion(this, key, pVer)
                    else
                        ProjectVersionStore.saveProjectVersion(this, key, pVer)
                }
                markSynced("/sync/projects/new")
            } else abortSync()
        }

        if ("/property/sync/v2/inventory" == response.path) {
            if ("success" == obj.getString("status")) {
                val invArr = obj.getJSONArray("resp")
                val entList = ArrayList<PropertyEntity>()
                for (i in 0 until invArr.length()) {
                    val el = invArr.getJSONObject(i)
                    // Every field read below is required. is_private is optional and is copied
                    // into the tags only when present. The sync flag is set to 1 on each entity
                    // before the whole batch is inserted.
                    val ent = PropertyEntity(el.getString("prop_id"), el.getString("mtype"), el.getJSONObject("tags"))
                    ent.setUserId(el.getString("user_id"))
                    ent.setUserName(el.getString("user_name"))
                    ent.setPType(el.getString("ptype"))
                    ent.setDType(el.getString("dtype"))
                    ent.setCategory(el.getString("category"))
                    ent.setCity(el.getString("city"))
                    ent.setProject(el.getString("project"))
                    ent.setProject_id(el.getLong("project_id"))
                    ent.setLanmark(el.getString("landmark"))
                    ent.setShortDesc(el.getString("short_desc"))
                    ent.setTitle(el.getString("title"))
                    ent.setTimestamp(el.getLong("timestamp"))
                    if (el.has("is_private"))
                        ent.getTags().put("is_private", el.getBoolean("is_private"))
                    ent.setIsSync(1)
                    entList.add(ent)
                }
                PropertyDao.insertProperties(this, entList)
                markSynced("/property/sync/v2/inventory")
            } else abortSync()
        }

        if ("/property/sync/v2/requirement" == response.path) {
            if ("success" == obj.getString("status")) {
                val reqArr = obj.getJSONArray("resp")
                val entList = ArrayList<PropertyEntity>()
                for (i in 0 until reqArr.length()) {
                    val el = reqArr.getJSONObject(i)
                    // This is built the same way as the inventory entities, except that is_private
                    // is not read.
                    val ent = PropertyEntity(el.getString("prop_id"), el.getString("mtype"), el.getJSONObject("tags"))
                    ent.setUserId(el.getString("user_id"))
                    ent.setUserName(el.getString("user_name"))
                    ent.setPType(el.getString("ptype"))
                    ent.setDType(el.getString("dtype"))
                    ent.setCategory(el.getString("category"))
                    ent.setCity(el.getString("city"))
                    ent.setProject(el.getString("project"))
                    ent.setProject_id(el.getLong("project_id"))
                    ent.setLanmark(el.getString("landmark"))
                    ent.setShortDesc(el.getString("short_desc"))
                    ent.setTitle(el.getString("title"))
                    ent.setTimestamp(el.getLong("timestamp"))
                    ent.setIsSync(1)
                    entList.add(ent)
                }
                PropertyDao.insertProperties(this, entList)
                markSynced("/property/sync/v2/requirement")
            } else abortSync()
        }

        if ("/sortlist/sync/v2" == response.path) {
            if ("success" == obj.getString("status")) {
                val slArr = obj.getJSONArray("resp")
                val slList = ArrayList<ShortListEntity>()
                val recent = ArrayList<String>()
                for (i in 0 until slArr.length()) {
                    val el = slArr.getJSONObject(i)
                    val slt = ShortListEntity()
                    // The description is parsed again from its string form into a new JSONObject
                    // before its fields are read.
                    val desc = JSONObject(el.getJSONObject("description").toString())
                    slt.setProject(desc.getString("project"))
                    slt.setLandmark(desc.getString("landmark"))
                    slt.setShortDescription(desc.getString("short_description"))
                    slt.setPrice(desc.getString("price"))
                    val pid = el.getString("resource_id")
                    slt.setPropId(pid)
                    slt.setPropType(el.getString("mtype"))
                    slt.setUserId(el.getString("user_id"))
                    slt.setUserName(el.getString("user_name"))
                    slt.setLevel(el.getString("level"))
                    slt.setRecognisedBy(el.getInt("recognised_by"))
                    slt.setDegree(el.getInt("degree"))
                    slt.setTimestamp(el.getLong("timestamp"))
                    slt.setIsSync(1)
                    slList.add(slt)
                    // Resource ids are collected in reply order. The resulting list replaces
                    // AppState.searchHistory as a whole.
                    recent.add(pid)
                }
                ShortListDao.insertAll(this, slList)
                AppState.searchHistory = recent
                markSynced("/sortlist/sync/v2")
            } else abortSync()
        }

        if ("/v3/getFeeds/" == response.path) {
            if ("success" == obj.getString("status")) {
                val rObj = obj.getJSONObject("resp")
                rObj.getString("stoken")
                val arr = rObj.getJSONArray("feed")
                val type = object : TypeToken<ArrayList<FeedEntity>>() {}.type
                // Gson maps the feed array to FeedEntity objects. Stored feeds are cleared first,
                // so after saving, the table holds only this reply's feeds.
                val list = Gson().fromJson<ArrayList<FeedEntity>>(arr.toString(), type)
                FeedDao.clearFeeds(this)
                FeedDao.saveFeeds(this, list)
                markSynced("/v3/getFeeds/")
            } else abortSync()
        }
    }

    // Removes a finished sync key from the stored set; completes the sync once none are left.
    private fun markSynced(key: String) {
        // The set is reread from AppPrefs on every call because several handlers change it. It is
        // written back only when the key was present, but the emptiness check below runs either
        // way. For example, with the set {A}, calling markSynced(A) empties it and calls
        // finishSync.
        pendingSyncs = AppPrefs.unSynced as HashSet<String>
        if (pendingSyncs.contains(key)) {
            pendingSyncs.remove(key)
            AppPrefs.unSynced = pendingSyncs
        }
        if (pendingSyncs.size == 0) finishSync()
    }

    /**
     * Sets the init and install flags and removes session and upgrade preference keys before
     * calling onSuccess last, so the callback sees the finished state.
     */
    private fun finishSync() {
        ConfigDao.initNotifCounter(this)
        AppPrefs.isInitDone = true
        AppPrefs.setAppInstall(true)
        AppPrefs.removeKey("isOTPPage")
        AppPrefs.removeKey("profileUpdate")
        AppPrefs.removeKey("rtoken")
        AppPrefs.removeKey("selfConnTimestamp")
        AppPrefs.removeKey("topConnTimestamp")
        AppPrefs.removeKey("appUpgrading")
        callback!!.onSuccess()
    }

    /**
     * Does not touch the stored keys. Requests already sent may still complete and call
     * markSynced.
     */
    private fun abortSync() {
        callback!!.onFailure2()
    }

    /**
     * Returned from onBind, so a client in the same process can get the service instance and call
     * setCallback.
     */
    inner class LocalBinder : Binder() {
        val service: SyncService
            get() = this@SyncService
    }

    interface SyncCallback {
        fun onSuccess()
        fun onFailure2()
    }

    /**
     * Goes through ApiClient rather than ApiRequestSender, so the reply does not pass through
     * onResponse. The listener saves the profile JSON as a string and removes the profile key
     * itself.
     */
    private fun fetchUserProfile() {
        ApiClient.getInstance().request(
            "https://partner-api.example/v1/user",
            ApiClient.HttpMethod.GET,
            listener = object : ApiResponseCallback {
                override fun onResponse(resp: JSONObject) {
                    AppPrefs.setXellUserProfile(resp.toString())
                    markSynced("/v1/user")
                }
                override fun onFailure(t: DetailedThrowable) {
                    abortSync()
                }
            }
        )
    }
}
