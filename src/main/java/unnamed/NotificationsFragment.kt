package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import `in`.oku.xell.model.NotificationModel

/**
 * Lists notifications from NotificationViewModel; the host Activity hears about a load only if it
 * implements NotificationListener.
 */
class NotificationsFragment: Fragment() {

    companion object

    private lateinit var mViewModel: NotificationViewModel
    private  var adapter: XellNotificationAdapter?=null
    private var listener: NotificationListener? = null

    private val notifications = ArrayList<NotificationModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // With any other host, listener stays null and onNotificationsLoaded is skipped.
        if (context is Activity && context is NotificationListener) {
            this.listener = context
        }
    }
    /**
     * The view exists by now, so the requireView() calls below do not throw.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mViewModel = ViewModelProviders.of(this).get(NotificationViewModel::class.java)

        val view = requireView()

        view.findViewById<ImageView>(R.id.backBtn).setOnClickListener { navigateBack() }

        setupRecyclerView()

        observeNotifications()

    }

    private fun setupRecyclerView() {
        val view = requireView()

        val rv = view.findViewById<RecyclerView>(R.id.notifRV)
        val layoutManager = LinearLayoutManager(activity)
        val dividerItemDecoration = DividerItemDecoration(rv.context, layoutManager.orientation)
        // The adapter gets the notifications list that observeNotifications fills later.
        adapter = XellNotificationAdapter(requireActivity(), notifications)

        rv.layoutManager = layoutManager
        rv.adapter = adapter
        rv.addItemDecoration(dividerItemDecoration)
    }


    private fun observeNotifications() {
        mViewModel.getNotifications(null).observe(this,
            ResourceObserver(object : ResourceObserver.ResultCallback<ArrayList<NotificationModel>> {
                override fun onSuccess(result: ArrayList<NotificationModel>?) {

                    // Clears the stored unread count on every successful load, even an empty one.
                    trackScreenView()

                    // An empty result swaps the list for the empty view; the listener is told only
                    // when items arrived.
                    if(result!!.isNotEmpty()) {
                        notifications.addAll(result)
                        adapter?.notifyDataSetChanged()
                        listener?.onNotificationsLoaded()
                    }else{
                        showEmptyState()
                    }
                }

                // An error without a message shows no snackbar.
                override fun onError(error: DetailedThrowable?) {
                    //show error
                    error?.message?.let { showSnackbar(it) }
                }
            })
        )
    }

    private fun navigateBack(){
        requireActivity().onBackPressed()
    }

    private fun showEmptyState() {

        val view = requireView()

        view.findViewById<RecyclerView>(R.id.notifRV).visibility = View.GONE

        view.findViewById<View>(R.id.emptyNotifView).visibility = View.VISIBLE


    }

    private fun showSnackbar(message: String) {
        Snackbar.make(requireView(), message, Snackbar.LENGTH_SHORT).show()
    }

    private fun trackScreenView() {
        // mark notifications as read
        AppPrefs.setXellNotificationCount(0)
    }
}
