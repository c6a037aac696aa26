package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Blocking message for a forced upgrade: it cannot be dismissed, and its only button opens the
 * app's store page and closes the screen it was shown on.
 */
public class ExitDialog {

    private final Context context;

    public ExitDialog(Context context) {
        this.context = context;
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.upgrade_dialog_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.upgrade_dialog_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openPlayStore(context);
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }
}
