/*
 * Runnable that dismisses the Snackbar given to its constructor, so the dismissal can be run
 * later.
 */
package unnamed;

import com.google.android.material.snackbar.Snackbar;

final class SnackbarDismisser implements Runnable {
    final Snackbar snackbar;

    @Override
    public final void run() {
        this.snackbar.dismiss();
    }

    SnackbarDismisser(Snackbar snackbar) {
        this.snackbar = snackbar;
    }
}
