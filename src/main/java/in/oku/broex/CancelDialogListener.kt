/*
 * Dismisses a dialog button's dialog by cancelling that dialog on click.
 */
package `in`.oku.broex

import android.content.DialogInterface

internal object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
