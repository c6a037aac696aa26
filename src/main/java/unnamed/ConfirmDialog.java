package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

/**
 * Two-button confirmation dialog without a frame. Clicks from both buttons arrive at this class's
 * onClick, and either button dismisses the dialog.
 */
public final class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

    private MessageDialog.ActionListener listener;
    private HashMap viewCache;

    @Override
    public void onClick(View view) {
        Integer viewId;
        if(view != null) viewId = view.getId();
        else viewId = null;
        // Only the two view ids tested here react. A null view or any other id does nothing. The
        // first id fires onAction and the second fires onCancel.
        if(viewId == null || viewId.intValue() != 2131361842) {
            if(viewId != null && viewId.intValue() == 2131362026) {
                MessageDialog.ActionListener cancelListener = this.listener;
                // With no listener set, the button still dismisses the dialog.
                if(cancelListener != null) {
                    cancelListener.onCancel();
                }

                this.dismiss();
            }
        } else {
            MessageDialog.ActionListener actionListener = this.listener;
            if(actionListener != null) {
                actionListener.onAction();
            }

            this.dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is removed, so the look comes only from the theme returned by getTheme.
        this.setStyle(DialogFragment.STYLE_NO_FRAME,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(2131558754, container, false);
        Dialog dialog = this.getDialog();
        if(dialog != null) {
            // Touches outside do not close this dialog, so only the buttons can end it.
            dialog.setCanceledOnTouchOutside(false);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The handlers are attached here because the cached lookup returns null until onCreateView
        // has produced a view.
        super.onActivityCreated(savedInstanceState);
        ((Button)this._$_findCachedViewById(R.id.actionBtn)).setOnClickListener((View.OnClickListener)this);
        ((Button)this._$_findCachedViewById(R.id.cancelBtn)).setOnClickListener((View.OnClickListener)this);
    }

    public final void setListener(MessageDialog.ActionListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    /**
     * Caches each lookup by id until onDestroyView and returns null while no view exists. A null
     * from findViewById is stored, but it reads as a miss, so it is looked up again next time.
     */
    public View _$_findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public int getTheme() {
        return 2131886308;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache drops views of the destroyed hierarchy, so a recreated view is not
        // served stale ones.
        this._$_clearFindViewByIdCache();
    }
}
