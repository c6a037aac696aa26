/*
 * Re-enables the given view when run, typically after a posted delay.
 */
package `in`.oku.broex

import android.view.View

internal class EnableViewRunnable(private val view: View) : Runnable {
    override fun run() {
        view.isEnabled = true
    }
}
