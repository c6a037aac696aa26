/*
 * Home screen of the XELL flow. It hosts a city feed, a drawer as wide as the screen and a toolbar
 * menu, sends deep links and push-notification clicks to other screens, and can show an upgrade
 * dialog after logging an app open. onCreate routes the launch intent first and stops if that
 * routing finished the activity; only after that does it set up the toolbar, the drawer toggle,
 * the feed fragment, the drawer width and the drawer header. The notification badge in the drawer
 * is redrawn from the stored count when the header is bound, each time the drawer opens, and when
 * the NotificationListener callback reports that notifications have loaded. Drawer items, header
 * clicks and toolbar actions log Firebase events and then start another activity or push
 * NotificationsFragment onto the back stack.
 */
package `in`.oku.xell.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.oku.broex.HomeActivity
import `in`.oku.xell.detail.activity.XELLDetailActivity
import `in`.oku.xell.editba.activity.XellEditBAActivity
import `in`.oku.xell.lead.activity.XellLeadActivity
import `in`.oku.xell.onboarding.XellSplashActivity
import `in`.oku.xell.profile.activity.XellProfileActivity
import `in`.oku.xell.search.activity.XELLSearchActivity
import org.json.JSONObject
import unnamed.ActionDialog
import unnamed.ActivityLogger
import unnamed.AppPrefs
import unnamed.CityFeedFragment
import unnamed.CommonUtils
import unnamed.DetailedThrowable
import unnamed.GlideImageLoader
import unnamed.LandingPage
import unnamed.MessageDialog
import unnamed.NotificationHelper
import unnamed.NotificationListener
import unnamed.NotificationsFragment
import unnamed.ProfileMenuItem
import unnamed.R
import unnamed.ResourceObserver
import unnamed.SortListManager
import unnamed.AppUtils
import unnamed.XellUserHelper

class XELLHomeActivity : AppCompatActivity(), View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener, NotificationListener {

    private var navView: NavigationView? = null
    private var drawerLayout: DrawerLayout? = null
    /**
     * Map from view id to view, created lazily by findCachedView, so each id is looked up with
     * findViewById only until a non-null view has been stored.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Assigned at the start of onCreate, before handleIntent runs, because handleIntent logs
     * push-click events through it.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xell_activity_home)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The "flow" user property is set only for XELL users; for other users it is left
        // untouched.
        if (XellUserHelper.isXellUser()) {
            firebaseAnalytics.setUserProperty("flow", "xell")
        }

        // handleIntent can start the splash screen and call finish(), so the isFinishing check
        // below stops the rest of the UI being built for an activity that is closing.
        handleIntent(intent)

        if (isFinishing) return

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        createNotificationChannel()
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Reads this activity's own launch intent, not the one handed to handleIntent.
        observeAppOpen()

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // The toggle is subclassed only so that each opening of the drawer refreshes the badge
        // from the latest stored count.
        val toggle = object :
            ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
            ) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                updateNotificationBadge()
            }
        }
        drawerLayout?.addDrawerListener(toggle)
        // Called after the listener is attached so the toolbar's drawer icon matches whether the
        // drawer is open or closed.
        toggle.syncState()
        navView?.setNavigationItemSelectedListener(this)

        // On recreation the fragment manager restores the feed fragment itself, so it is added
        // only on first creation; replacing it again would build a second instance. commitNow
        // applies the change synchronously.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.feed_container, CityFeedFragment.newInstance())
                .commitNow()
        }

        resizeNavView()
        bindNavHeader()
    }

    /**
     * Deep links that reach an instance already running go through the same routing, which can
     * finish this activity. getIntent() is not updated here, so observeAppOpen still reads the
     * original launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun createNotificationChannel() {
        NotificationHelper.createNotificationChannel(
            this,
            "3",
            "XELL Notification channel"
        )
    }

    private fun observeAppOpen() {
        // Only a launch whose sourceScreen extra is "source_splash" logs an app open. The result
        // is observed against this activity's lifecycle.
        if (intent.getStringExtra("sourceScreen") == "source_splash") {
            val appOpenLiveData = ActivityLogger().logActivity("app_open", "")
            appOpenLiveData.observe(this, ResourceObserver(object : ResourceObserver.ResultCallback<JSONObject> {
                // Any successful response shows the upgrade check, whatever the payload contains.
                // Errors are ignored, so no dialog appears.
                override fun onSuccess(obj: JSONObject?) {
                    handleAppOpenResponse(obj)
                }

                override fun onError(error: DetailedThrowable?) {
                }

                fun handleAppOpenResponse(json: JSONObject?) {
                    showUpgradeDialog()
                }

            }))

        }
    }

    // Routes deep links to the matching screen, or back to the splash screen when the home page isn't active
    private fun handleIntent(incomingIntent: Intent?) {
        val uri = incomingIntent?.data
        // Push-click analytics are logged whether or not the intent also carries a URI.
        if (incomingIntent != null && incomingIntent.hasExtra("xep_notify_type_id")) {
            val bundle = Bundle()
            bundle.putString("xep_notify_type_id", incomingIntent.getStringExtra("xep_notify_type_id"))
            firebaseAnalytics.logEvent("xen_push_notification_click", bundle)
        }
        if (uri != null) {
            // A link goes to the splash screen, and this activity finishes, if the user is not a
            // XELL user, if the stored current page is not the home page, or if the path is empty.
            // For example, a link with no path always goes to the splash screen. The return skips
            // the routing below.
            if (!XellUserHelper.isXellUser() ||
                AppPrefs.getXellCurrentPage() != LandingPage.XELL_HOME_PAGE.name || uri.pathSegments.size <= 0
            ) {
                val intent = Intent(this, XellSplashActivity::class.java)
                startActivity(intent)
                finish()
                return
            }
            // Only the first path segment picks the target. An unrecognised first segment does
            // nothing, and the home screen stays as it is.
            when (uri.pathSegments[0]) {
                "support", "help" -> {
                    val intent = Intent(this, XellProfileActivity::class.java)
                    intent.putExtra("FRAGMENT_TYPE", ProfileMenuItem.SHOW_HELP)
                    startActivity(intent)
                }
                "notifications", "notification" -> {
                    // Added on top of the container and put on the back stack, so Back removes it
                    // and returns to the feed.
                    supportFragmentManager
                        .beginTransaction()
                        .add(R.id.container, NotificationsFragment())
                        .addToBackStack(null)
                        .commit()
                }
                "profile" -> {
                    val intent = Intent(this, XellProfileActivity::class.java)
                    startActivity(intent)
                }
                "project" -> {

                    // A project link needs a second segment as the id: ".../project/42" opens the
                    // detail screen with "42", while ".../project" alone does nothing.
                    if (uri.pathSegments.getOrNull(1) != null) {
                        val intent = Intent(this, XELLDetailActivity::class.java)
                        intent.putExtra("xell_feed_project_id", uri.pathSegments[1])
                        startActivity(intent)
                    }
                }
            }
        }
    }

    private fun bindNavHeader() {
        val headerView = navView?.getHeaderView(0)
        val accountMenuCloseButton = headerView?.findViewById<ImageButton>(R.id.btn_close_account_menu)
        val userNameMenuTxt = headerView?.findViewById<TextView>(R.id.header_view)
        val xellUserImage = headerView?.findViewById<ImageView>(R.id.user_profile_photo)
        val xellPhoneNumberTxt = headerView?.findViewById<TextView>(R.id.tv_phone_number)
        val xellUserNameTxt = headerView?.findViewById<TextView>(R.id.tv_xell_user_name)
        val xellEmailTxt = headerView?.findViewById<TextView>(R.id.tv_xell_email_id)
        // The photo URL is built from the stored user id, and the same placeholder is used while
        // loading and on error.
        val dpPath: String = AppUtils.buildImageUrl(AppPrefs.getXellUserId())
        val imageRequest = GlideImageLoader.GlideWrapperBuilder(dpPath, xellUserImage!!, this)
        imageRequest.setErrorPlaceholder(R.drawable.ic_dp_placeholder)
        imageRequest.setPlaceholder(R.drawable.ic_dp_placeholder)
        imageRequest.load()
        xellPhoneNumberTxt?.text = XellUserHelper.formatPhoneNumber()
        xellUserNameTxt?.text = AppPrefs.getXellUserName()
        xellEmailTxt?.text = AppPrefs.getXellUserEmail()
        updateNotificationBadge()
        // The close button and the name header both go through this activity's onClick.
        accountMenuCloseButton?.setOnClickListener(this)
        userNameMenuTxt?.setOnClickListener(this)
    }

    private fun updateNotificationBadge() {
        val navMenu = navView?.menu
        val applicationItem = navMenu?.findItem(R.id.nav_notifications)
        val view = applicationItem?.actionView
        val count = view?.findViewById<TextView>(R.id.tv_notification_count)
        // Any non-zero stored count is shown as text, so 5 shows "5". A count of zero hides the
        // badge.
        if (AppPrefs.getXellNotificationCount() != 0) {
            count?.text = AppPrefs.getXellNotificationCount().toString()
            count?.visibility = View.VISIBLE
        } else {
            count?.visibility = View.GONE
        }
    }

    /**
     * Sets the drawer's width to the full screen width in pixels, so on a screen 1080 px wide the
     * drawer is 1080 px wide. The second findCachedView call returns the view cached by the first.
     */
    private fun resizeNavView() {
        val metrics = DisplayMetrics()
        val windowManager = windowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        val view = findCachedView(R.id.nav_view) as NavigationView
        val layoutParam = view.layoutParams as DrawerLayout.LayoutParams
        layoutParam.width = width
        val navigationView = findCachedView(R.id.nav_view) as NavigationView
        navigationView.layoutParams = layoutParam
    }

    override fun onBackPressed() {
        // If the drawer is open, Back closes it and leaves the activity in place.
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.xell_menu_home, menu)
        return true
    }

    /**
     * Returning true marks the item as handled; ids not listed here go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_search -> {
                firebaseAnalytics.logEvent("xen_search_icon_click", null)
                startActivity(Intent(this, XELLSearchActivity::class.java))
                true
            }
            R.id.action_profile -> {
                firebaseAnalytics.logEvent("xen_feed_profile_click", null)
                startActivity(Intent(this, XellProfileActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_broex -> {
                // Before the first switch has been recorded, a bottom sheet asks first, and the
                // drawer stays open until that sheet's action or cancel closes it.
                if (!AppPrefs.isFirstSwitchToBroExDone) {
                    showBottomSheet()
                } else {
                    openBroex()
                    drawerLayout?.closeDrawer(GravityCompat.START)
                }
            }
            R.id.nav_send_feedback -> {
                firebaseAnalytics.logEvent("xen_feedback_click", null)
                val to: String = getString(R.string.email_to_mail_id)
                val subject: String = getString(R.string.email_subject)
                // The feedback body comes from SortListManager and is sent together with the
                // address and subject taken from string resources.
                val body: String = SortListManager.buildFeedbackText()
                SortListManager.sendEmail(this, to, subject, body)
                drawerLayout?.closeDrawer(GravityCompat.START)
            }
            R.id.nav_edit_ba -> {
                firebaseAnalytics.logEvent("xen_editba_click", null)
                val intent = Intent(this, XellEditBAActivity::class.java)
                startActivity(intent)
                drawerLayout?.closeDrawer(GravityCompat.START)
            }

            R.id.nav_notifications -> {
                firebaseAnalytics.logEvent("xen_notification_click", null)
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, NotificationsFragment())
                    .addToBackStack(null)
                    .commit()
                drawerLayout?.closeDrawer(GravityCompat.START)
            }
            R.id.nav_help -> {
                firebaseAnalytics.logEvent("xen_support_click", null)
                val intent = Intent(this, XellProfileActivity::class.java)
                intent.putExtra("FRAGMENT_TYPE", ProfileMenuItem.SHOW_HELP)
                startActivity(intent)
                drawerLayout?.closeDrawer(GravityCompat.START)
            }
            R.id.nav_loc -> {
                firebaseAnalytics.logEvent("xen_loc_menu", null)
                val intent = Intent(this, XellLeadActivity::class.java)
                startActivity(intent)
                drawerLayout?.closeDrawer(GravityCompat.START)
            }
        }
        // Returns true for every id, including ids not listed, which tells NavigationView to show
        // the item as selected.
        return true
    }

    private fun showBottomSheet() {
        val bottomSheetDialogFragment = ActionDialog()
        bottomSheetDialogFragment.setListener(object : MessageDialog.ActionListener {
            override fun onAction() {
                openBroex()
                drawerLayout?.closeDrawer(GravityCompat.START)
            }

            override fun onCancel() {
                drawerLayout?.closeDrawer(GravityCompat.START)
            }

        })
        bottomSheetDialogFragment.show(supportFragmentManager, null)
    }

    /**
     * Handles the two drawer header views; clicks from any other view are ignored.
     */
    override fun onClick(view: View?) { when (view?.id) {
        R.id.btn_close_account_menu -> {
            drawerLayout?.closeDrawer(GravityCompat.START)
        }
        R.id.header_view -> {
            firebaseAnalytics.logEvent("xen_profile_click", null)
            val intent = Intent(this, XellProfileActivity::class.java)
            startActivity(intent)
        }
        else -> {
        }
    } }

    /**
     * NotificationListener callback: once notifications have loaded, the badge is redrawn from the
     * stored count.
     */
    override fun onNotificationsLoaded() {
        updateNotificationBadge()
    }

    private fun showUpgradeDialog() {
        val title = resources.getString(R.string.upgrade_dialog_title)
        val message = resources.getString(R.string.message_upgrade_required)
        val actionLabel = resources.getString(R.string.upgrade_dialog_action)
        // Both branches below use this one dialog instance. Its action opens the Play Store, and
        // cancel does nothing.
        val messageDialog = MessageDialog.Companion.newInstance(title, message, actionLabel, null)
        messageDialog.setListener(object : MessageDialog.ActionListener {
            override fun onAction() {
                AppUtils.openPlayStore(this@XELLHomeActivity)
            }

            override fun onCancel() {
            }
        })
        // The hard upgrade is checked first, so when the running version is below the required
        // minimum, the mandatory dialog wins. The soft match is plain string inequality, so any
        // non-empty stored value other than the current version triggers it, whichever is newer.
        if (!TextUtils.isEmpty(AppPrefs.hardUpgradeVersion)
            && CommonUtils.Helper.isOlderVersion(CommonUtils.Helper.getAppVersion(), AppPrefs.hardUpgradeVersion)
        ) {
            // Making it non-cancelable stops Back or an outside touch from dismissing it. No skip
            // label is set in this branch.
            messageDialog.isCancelable = false
            messageDialog.show(supportFragmentManager, null)
        } else if (!TextUtils.isEmpty(AppPrefs.softUpgradeVersion)
            && AppPrefs.softUpgradeVersion != CommonUtils.Helper.getAppVersion()
        ) {
            // In the soft case the dialog gets a skip label and can be dismissed. If both stored
            // versions are empty, no dialog is shown.
            val cancelLabel = resources.getString(R.string.action_skip)
            messageDialog.setCancelLabel(cancelLabel)
            messageDialog.show(supportFragmentManager, null)
        }
    }

     /**
      * Called from the drawer item and from the bottom sheet's action, and logs the click each
      * time.
      */
     fun openBroex() {
        firebaseAnalytics.logEvent("xen_broex_click", null)
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
    }

    /**
     * A null result from findViewById is stored too, but because a stored null reads back as null,
     * the next call for that id looks it up again.
     */
    fun findCachedView(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var r = viewCache!![i]
        if (r == null) {
            r = findViewById(i)
            viewCache!![i] = r
        }
        return r
    }
}
