package unnamed;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog that reports to a listener its host hands it when it attaches.
 */
public class BaseDialogFragment extends DialogFragment {
    private Object listener;

    public void setListener(Object listener) {
        this.listener = listener;
    }
}
