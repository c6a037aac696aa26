/*
 * Runs the start-up sync step for a host that is either InitActivity or XELLSyncActivity. On
 * creation it logs an "app_open" event, and only when that log succeeds does it bind to
 * SyncService. Once connected, it registers a callback that sends the host to its home screen on
 * success. A failed log or a failed sync both call finishSync, which shows the host's retry or
 * error state. The bound flag, set by binding and by the connection, decides whether onDestroy
 * unbinds.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import `in`.oku.broex.InitActivity
import `in`.oku.services.SyncService
import `in`.oku.xell.login.XELLSyncActivity
import org.json.JSONObject

class SyncFragment : BaseFragment() {

    /**
     * Set from the LocalBinder in onServiceConnected and null until then.
     */
    var syncService: SyncService? = null
    /**
     * Stays null until bindService is called. Unbinding happens once it is set.
     */
    var bound: Boolean? = null


    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            bound = true
            // The IBinder is cast to SyncService.LocalBinder to reach the service object directly.
            syncService = (service as SyncService.LocalBinder).service
            syncService!!.setCallback(object : SyncService.SyncCallback {
                override fun onFailure2() {
                    finishSync()
                }

                override fun onSuccess() {
                    // Any host other than InitActivity is cast to XELLSyncActivity, so the
                    // fragment must be hosted by one of the two.
                    if(activity is InitActivity) {
                        (activity as InitActivity).goToHome()
                    }else{
                        (activity as XELLSyncActivity).openHome()
                    }
                }
            })
        }

        // Leaves bound non-null, so onDestroy still unbinds after the service drops.
        override fun onServiceDisconnected(arg0: ComponentName) {
            bound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activityLog = ActivityLogger().logActivity("app_open", "initPage")
        // Observed with the fragment as lifecycle owner, so the result is delivered only while the
        // fragment is active.
        activityLog.observe(this, ResourceObserver(object : ResourceObserver.ResultCallback<JSONObject> {
            override fun onSuccess(obj: JSONObject?) {
                val intent = Intent(activity!!, SyncService::class.java)
                // Stores the result of bindService; whether true or false, it makes bound
                // non-null.
                bound = activity!!.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            }

            override fun onError(error: DetailedThrowable?) {
                finishSync()
            }
        }))

    }

    /**
     * Shared failure path for both the log error and the service callback's onFailure2.
     */
    private fun finishSync(){
        if(activity!! is InitActivity) {
            (activity as InitActivity).showRetry()
        }else{
            (activity as XELLSyncActivity).showError()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindSyncService()
    }

    private fun unbindSyncService() {
        // Unbinds only while attached and once bindService has been called, so a fragment that never
        // bound does not call unbindService.
        if (activity != null && bound != null) {
            activity!!.unbindService(connection)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance() = SyncFragment()
    }
}
