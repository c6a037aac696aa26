/*
 * Runs a phone-number login screen: it inflates the layout, watches the phone field while the user
 * types, and turns the login button on or off from that input. Every edit first clears any shown
 * error. Once exactly 10 characters are present, CommonUtils.isValidPhone decides between enabling
 * the button and showing the error; any other length disables the button. Enabling and disabling
 * animate the button's TransitionDrawable background, and errors appear as a TextView plus a tint
 * on the input background. Every helper calls requireView(), so they work only while the
 * fragment's view exists.
 */
package unnamed

import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat

class PhoneLoginFragment: BaseRegistrationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutResource = 2131558795
        return inflater.inflate(layoutResource, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        addPhoneTextWatcher()
        requireView().findViewById<Button>(R.id.login_btn).setOnClickListener(clickListener)
    }

    override fun onViewClicked(view: View?) {
        when(view!!.id) {
            R.id.login_btn -> onLoginClicked()
        }
    }

    fun onLoginClicked() {
        // Checks for a view first because requireView() below would throw when the fragment has
        // none.
        if (view?.findViewById<EditText>(R.id.phone_input) != null) {
            val phone = requireView().findViewById<EditText>(R.id.phone_input).text
            if (CommonUtils.isValidPhone(phone.toString())) {
                callback?.showError(phone.toString())
            } else {
                showPhoneError(resources.getString(R.string.err_invalid_phone))
            }
        }
    }

    fun addPhoneTextWatcher() {
        requireView().findViewById<EditText>(R.id.phone_input).addTextChangedListener(object: TextWatcher {

            // Runs before each edit, so a stale error disappears as soon as the user types again.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = clearPhoneError()

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Validate only once a full 10-digit number has been typed
                if (s != null && s.length == 10) {
                    if (CommonUtils.isValidPhone(s.toString())) enableLoginButton()
                    else showPhoneError(resources.getString(R.string.err_invalid_phone))
                } else {
                    // Covers every length other than 10, such as 9 or 11 characters, so the button
                    // cannot stay enabled after the text is shortened or lengthened.
                    clearPhoneError()
                    disableLoginButton()
                }
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    fun disableLoginButton() {
        requireView().findViewById<Button>(R.id.login_btn).apply {
            // The early return makes repeated calls a no-op, so the background is reset only on a
            // real enabled-to-disabled change.
            if (!isEnabled) return@apply
            (background as TransitionDrawable).also {
                it.resetTransition()
                isEnabled = false
            }
        }
    }

    fun enableLoginButton() {
        requireView().findViewById<Button>(R.id.login_btn).apply {
            // Without this guard, each keystroke that leaves a valid number would restart the 500
            // ms fade.
            if (isEnabled) return@apply
            (background as TransitionDrawable).also {
                it.startTransition(500)
                isEnabled = true
            }
        }
    }

    fun showPhoneError(message: String) {
        requireView().findViewById<TextView>(R.id.phone_input_error).apply {
            text = message
            visibility = View.VISIBLE
        }
        requireView().findViewById<EditText>(R.id.phone_input).apply {
            DrawableCompat.setTint(background, this@PhoneLoginFragment.resources.getColor(2131099902))
        }
    }

    private fun clearPhoneError() {
        // Acts only when the error is showing, so the tint is not set again on every keystroke;
        // INVISIBLE keeps the error's space in the layout, so the field does not shift.
        if (requireView().findViewById<TextView>(R.id.phone_input_error).visibility == View.VISIBLE) {
            requireView().findViewById<TextView>(R.id.phone_input_error).visibility = View.INVISIBLE
            requireView().findViewById<EditText>(R.id.phone_input).apply {
                DrawableCompat.setTint(background, this@PhoneLoginFragment.resources.getColor(2131099828))
            }
        }
    }
}
