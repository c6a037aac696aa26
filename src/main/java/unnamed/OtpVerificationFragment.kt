/*
 * Drives a six-box OTP entry screen where each EditText holds one character. Per-box text, key and
 * focus listeners move focus forward and back and tint the box backgrounds. A code can be typed,
 * or filled from an SMS delivered by SmsRetrieverHelper, which starts when the activity is created
 * and stops in onDestroy. currentIndex is shared state marking the next box to fill, and the focus
 * listener keeps focus there, so initOtpFields must run before any listener fires. The verify
 * button is enabled only while all boxes are filled, resend is locked behind a two-minute
 * CountDownTimer, and submission and progress are reported through callback.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import java.text.DecimalFormat

class OtpVerificationFragment : BaseRegistrationFragment(), SmsRetrieverHelper.SmsListener {

    /**
     * Created on the first resend and reused afterwards. It is cancelled and cleared in onDestroy.
     */
    private var resendTimer: CountDownTimer? = null

    private lateinit var otpCharArray: Array<EditText>
    private lateinit var smsHandler: SmsRetrieverHelper

    /**
     * Index of the furthest box the user may focus. OtpTextWatcher advances it when that box gets
     * a character, and OtpKeyListener moves it back on delete.
     */
    private var currentIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_otp_verification, container, false)
    }

    /**
     * Listening starts before requestSms, so an SMS that arrives at once still reaches
     * onSmsReceived. arguments must be non-null, and a missing phone shows as an empty string in
     * the status message.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        smsHandler = SmsRetrieverHelper(activity as Context)
        smsHandler.startListening(this)
        smsHandler.requestSms()

        initOtpFields()
        val args = arguments!!
        val phone = args.getString("phone", "")
        val phoneNum = view!!.findViewById<TextView>(R.id.phone_number)
        val text = phoneNum.resources.getString(R.string.otp_status_msg, phone)
        // The string resource is formatted with the phone and then parsed as HTML, so any markup
        // in it renders as styling.
        phoneNum.text = Html.fromHtml(text)

        requireView().findViewById<Button>(R.id.verifyOtpBtn).setOnClickListener(clickListener)
        requireView().findViewById<FrameLayout>(R.id.backIcon).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.otpResendTV).setOnClickListener(clickListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        smsHandler.stopListening()
        if (resendTimer != null) {
            resendTimer?.cancel()
            resendTimer = null
        }
    }

    /**
     * v is asserted non-null, and any id not listed here is ignored.
     */
    override fun onViewClicked(v: View?) {
        when (v!!.id) {
            R.id.backIcon -> goBack()
            R.id.verifyOtpBtn -> submitOtp()
            R.id.otpResendTV -> onResendClicked()
        }
    }


    override fun onSmsReceived(sms: String) {
        processSmsMessage(sms)
    }

    /**
     * SMS retrieval errors are ignored, which leaves manual entry as the only way to fill the
     * boxes.
     */
    override fun onError(ex: Exception) {}

    fun initOtpFields() {
        val view = requireView()

        otpCharArray = arrayOf(
                view.findViewById(R.id.otpChar1ET),
                view.findViewById(R.id.otpChar2ET),
                view.findViewById(R.id.otpChar3ET),
                view.findViewById(R.id.otpChar4ET),
                view.findViewById(R.id.otpChar5ET),
                view.findViewById(R.id.otpChar6ET)
        )

        // The first box gets no key listener, because a delete there has no earlier box to move
        // to.
        var index = 0
        for (otpChar in otpCharArray) {
            otpChar.addTextChangedListener(OtpTextWatcher(index))
            otpChar.onFocusChangeListener = OtpFocusListener(index)
            if (index > 0) otpChar.setOnKeyListener(OtpKeyListener(index))
            index++
        }
    }

    fun setBoxColor(index: Int, color: Int) {
        val drawable = otpCharArray[index].background
        DrawableCompat.setTint(drawable, color)
    }

    /**
     * Returns false at the first empty box, so true means every box holds text.
     */
    fun isOtpComplete(): Boolean {
        var count = 0
        for (otpChar in otpCharArray) {
            if (otpChar.text.isEmpty()) return false
            count++
        }
        return count == otpCharArray.size
    }

    /**
     * The isEnabled check keeps the 500 ms background transition from restarting when the button
     * is already on. The background must be a TransitionDrawable, or the cast throws.
     */
    fun enableVerifyButton() {
        if (!requireView().findViewById<Button>(R.id.verifyOtpBtn).isEnabled) {
            requireView().findViewById<Button>(R.id.verifyOtpBtn).isEnabled = true
            (requireView().findViewById<Button>(R.id.verifyOtpBtn).background as TransitionDrawable).startTransition(500)
        }
    }

    /**
     * resetTransition snaps the background back to its first layer, which mirrors
     * enableVerifyButton.
     */
    fun disableVerifyButton() {
        if (requireView().findViewById<Button>(R.id.verifyOtpBtn).isEnabled) {
            requireView().findViewById<Button>(R.id.verifyOtpBtn).isEnabled = false
            (requireView().findViewById<Button>(R.id.verifyOtpBtn).background as TransitionDrawable).resetTransition()
        }
    }

    /**
     * Called when the countdown finishes: it makes resend clickable again and hides the timer
     * text.
     */
    fun enableResend() {
        requireView().findViewById<TextView>(R.id.otpResendTV).apply {
            isClickable = true
            setTextColor(resources.getColor(R.color.otp_color))
        }
        requireView().findViewById<TextView>(R.id.otpTimer).visibility = View.INVISIBLE
    }

    private fun disableResend() {
        requireView().findViewById<TextView>(R.id.otpResendTV).apply {
            isClickable = false
            setTextColor(ContextCompat.getColor(context, R.color.text_grey_A))
        }
        requireView().findViewById<TextView>(R.id.otpTimer).visibility = View.VISIBLE
    }

    /**
     * Empty boxes are skipped, so a partial entry yields a shorter string. submitOtp calls this
     * only after isOtpComplete.
     */
    private fun getOtpText(): String {
        var otpText = ""
        for (otpChar in otpCharArray) {
            if (otpChar.text.isEmpty()) continue
            otpText += otpChar.text.trim()
        }
        return otpText
    }

    /**
     * Requires both a complete code and an enabled button before the code is passed to
     * callback.showMessage.
     */
    private fun submitOtp() {
        if (isOtpComplete() && requireView().findViewById<Button>(R.id.verifyOtpBtn).isEnabled) {
            val otpText = getOtpText()
            callback?.showMessage(otpText)
        }
    }

    fun goBack() {
        callback?.hideProgress()
    }

    /**
     * Runs for two minutes with one-second ticks. With 95000 ms left, seconds is 95 % 60 = 35 and
     * minutes is 95000 / 60000 = 1, shown as 01 : 35. view may be null once the fragment's view is
     * gone, so both the text update and enableResend are guarded.
     */
    fun createCountDownTimer() {
        resendTimer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val df = DecimalFormat("00")
                val seconds = df.format(millisUntilFinished / 1000 % 60)
                val minutes = df.format(millisUntilFinished / 60000 % 60)
                view?.findViewById<TextView>(R.id.otpTimer)?.text = "$minutes : $seconds"
            }

            override fun onFinish() {
                if (view != null) enableResend()
            }
        }
    }

    /**
     * Resend is made unclickable first, so taps do not register while the timer runs. An existing
     * timer is cancelled and then restarted from two minutes.
     */
    fun onResendClicked() {
        disableResend()
        callback?.showProgress()
        if (resendTimer == null) createCountDownTimer() else {
            resendTimer?.cancel()
        }
        resendTimer?.start()
    }

    private fun fillOtpFields(otp: String) {
        // Throws MessageException unless the code has exactly one character per box. Each setText
        // triggers OtpTextWatcher, which also moves focus and may advance currentIndex.
        if (otp.length != otpCharArray.size) throw MessageException("Invalid OTP length")
        for (i in 0 until otp.length) {
            otpCharArray[i].setText(otp[i].toString())
            setBoxColor(i, resources.getColor(R.color.otp_valued_field_color))
        }
    }

    private fun processSmsMessage(message: String) {
        // Only messages containing one of the two sender markers are parsed, and all others are
        // ignored.
        if (message.contains("BroEx") || message.contains("XELL")) {
            // The code follows "> " and ends at the next space
            val split = message.split("> ")
            if (split.size > 1) {
                // If the text after "> " is "123456 is your code", splitting that piece on a space
                // yields 123456. A code of any other length makes fillOtpFields throw, and the
                // exception is reported rather than shown to the user.
                val otp = split[1].split(" ")[0]
                try {
                    fillOtpFields(otp)
                    enableVerifyButton()

                    // An auto-filled code is handed to the callback at once, without the user
                    // pressing verify.
                    callback?.showMessage(otp)
                } catch (e: MessageException) {
                    ErrorReporter.report(e)
                }
            }
        }
    }

    /**
     * Shows the message and tints every box with the error color. hideError reverses both on the
     * next edit.
     */
    fun showError(error: String) {
        requireView().findViewById<TextView>(R.id.errorTV).text = error
        requireView().findViewById<TextView>(R.id.errorTV).visibility = View.VISIBLE
        var index = 0
        for (otpChar in otpCharArray) {
            setBoxColor(index, resources.getColor(R.color.otp_error))
            index++
        }
    }

    /**
     * Acts only while the error is visible, so ordinary typing does not reset the box colors.
     */
    private fun hideError() {
        if (requireView().findViewById<TextView>(R.id.errorTV).visibility == View.VISIBLE) {
            requireView().findViewById<TextView>(R.id.errorTV).visibility = View.INVISIBLE
            resetBoxColors()
        }
    }

    private fun resetBoxColors() {
        var index = 0
        for (otpChar in otpCharArray) {
            setBoxColor(index, resources.getColor(R.color.otp_default_field_color))
            index++
        }
    }

    /**
     * beforeTextChanged clears any shown error before the edit lands. afterTextChanged acts on the
     * box's new length: 0 resets its tint and moves focus back, 1 marks it filled and moves focus
     * forward, and other lengths leave focus alone. The verify button then follows isOtpComplete.
     */
    inner class OtpTextWatcher(private val index: Int) : TextWatcher {
        override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            hideError()
        }

        override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable?) {
            val string = editable.toString()
            val chars = editable.toString()
            val length = chars.length
            if (length == 0) {
                setBoxColor(index, resources.getColor(R.color.otp_default_field_color))
                if (index > 0) otpCharArray[index - 1].requestFocus()
            } else if (length == 1) {
                setBoxColor(index, resources.getColor(R.color.otp_valued_field_color))
                if (index < otpCharArray.size - 1) {
                    // currentIndex advances only when the filled box is the furthest allowed one,
                    // so editing an earlier box does not skip ahead. Filling the last box, index
                    // 5, never advances it.
                    if (index == currentIndex) currentIndex = index + 1
                    otpCharArray[index + 1].requestFocus()
                }
            }
            if (isOtpComplete()) {
                enableVerifyButton()
            } else {
                disableVerifyButton()
            }
        }
    }

    /**
     * Handles delete in an already empty box by moving currentIndex back, clearing the previous
     * box and focusing it. Returning false lets the EditText process the key as well.
     */
    inner class OtpKeyListener(private val index: Int) : View.OnKeyListener {
        private val otpEditText: EditText = otpCharArray[index]
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                if (otpEditText.text.isEmpty() && keyCode == KeyEvent.KEYCODE_DEL) {
                    currentIndex = index - 1
                    otpCharArray[index - 1].text.clear()
                    otpCharArray[index - 1].requestFocus()
                }
            }
            return false
        }
    }

    /**
     * When any box other than currentIndex gains focus, focus is sent back to currentIndex and the
     * keyboard is shown, so tapping cannot jump ahead. For example, with boxes 0 and 1 filled and
     * currentIndex 2, tapping box 4 returns focus to box 2.
     */
    inner class OtpFocusListener(private val index: Int) : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (index != currentIndex && hasFocus) {
                otpCharArray[currentIndex].requestFocus()
                KeyboardUtils.showKeyboard(context, otpCharArray[currentIndex])
            }
        }
    }


}
