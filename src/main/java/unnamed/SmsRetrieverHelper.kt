/*
 * Wraps the Play services SMS Retriever. startListening stores an SmsListener and registers a
 * receiver for SMS_RETRIEVED_ACTION, and requestSms starts the retriever. The receiver passes the
 * message text, or a status error, to the listener, and stopListening unregisters it. requestSms
 * failures also go to the stored listener, so startListening has to run first for those failures
 * to reach anyone.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.google.android.gms.common.api.Status
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

class SmsRetrieverHelper (private val context: Context) {

    interface SmsListener {
        fun onSmsReceived(sms: String)
        fun onError(e: Exception)
    }

    private val smsClient = SmsRetriever.getClient(context)
    private var receiver: BroadcastReceiver? = null
    private var listener: SmsListener? = null

    private fun setListener(listener: SmsListener) {
        this.listener = listener
    }

    private fun createReceiver() {
        val receiver = object: BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent?) {
                if (SmsRetriever.SMS_RETRIEVED_ACTION == intent?.action) {
                    val extras = intent.extras!!
                    // Any status other than SUCCESS, such as a timeout, is reported through
                    // onError with the status code's name.
                    val status = extras.get(SmsRetriever.EXTRA_STATUS) as Status

                    if (status.statusCode == CommonStatusCodes.SUCCESS) {
                        val message = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                        listener?.onSmsReceived(message)

                    } else {
                        listener?.onError(Exception("Error: ${CommonStatusCodes.getStatusCodeString(status.statusCode)}"))
                    }
                }
            }
        }

        this.receiver = receiver
    }

    fun startListening(listener: SmsListener) {
        setListener(listener)
        createReceiver()
        // The permission argument limits delivery to senders holding the Play services SEND
        // permission, so other apps cannot post SMS_RETRIEVED broadcasts to this receiver.
        context.registerReceiver(receiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), "com.google.android.gms.auth.api.phone.permission.SEND", null)
    }

    fun stopListening() {
        this.receiver?.let {
            context.unregisterReceiver(it)
            // Clearing the field makes a second call do nothing instead of unregistering twice.
            this.receiver = null
        }
    }

    fun requestSms() {
        smsClient.startSmsRetriever().apply {
            // Success only logs here; the SMS itself arrives later through the receiver.
            addOnSuccessListener(SmsStartListener)
            addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    listener?.onError(e)
                }
            })
        }
    }

    private object SmsStartListener : OnSuccessListener<Void> {
        override fun onSuccess(p0: Void?) {
            Log.d("SmsHandler", "Sms retriever started")
        }
    }
}
