/*
 * Confirmation dialog with two modes, chosen by the constructor used. In the fragment mode,
 * onCreateView inflates the layout, onActivityCreated routes both buttons to onClick, and onClick
 * reports to the MessageDialog.ActionListener set with setListener. In the Context mode, every
 * show, showConfirm and setup overload ends in open, which builds the AlertDialog. dismiss picks
 * the mode by whether context is null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * Built with a Context instead, it is not shown as a fragment: the show and setup methods open a
 * plain two-button AlertDialog in that context, and either button closes it.
 */
public final class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Shared by the action and cancel paths in onClick. While it is null, a click only dismisses
     * the dialog.
     */
    private MessageDialog.ActionListener listener;
    /**
     * Maps a view id to the View found for it. It is created on first use and emptied in
     * onDestroyView, so views from a destroyed layout are not returned later.
     */
    private HashMap viewCache;
    private Context context;
    /**
     * Holds the dialog from the latest open call. Each call replaces it, so dismiss closes only
     * the most recent dialog.
     */
    private AlertDialog alertDialog;

    public interface ConfirmCallback {
        void onConfirm();
    }

    public interface ClickListener {
        void onClick();
    }

    /**
     * Leaves context null, which sends dismiss down the fragment path.
     */
    public ConfirmDialog() {
    }

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    /** yes runs onYes, no runs onNo. */
    public void show(String message, String yes, String no, ConfirmCallback onYes, ConfirmCallback onNo) {
        open(message, yes, no, true, (d, which) -> onYes.onConfirm(), (d, which) -> onNo.onConfirm());
    }

    /** The button labelled yes runs onYes; Cancel only closes. */
    public void show(String message, boolean cancelable, String yes, ConfirmCallback onYes) {
        // The Cancel label is read from the dialog's context. A null listener on that button makes
        // it only close the dialog.
        open(message, yes, context.getString(R.string.cancel), cancelable, (d, which) -> onYes.onConfirm(), null);
    }

    /** Yes runs onYes; No only closes. */
    public void show(String message, boolean cancelable, ConfirmCallback onYes) {
        open(message, context.getString(R.string.confirm_yes), context.getString(R.string.confirm_no), cancelable,
                (d, which) -> onYes.onConfirm(), null);
    }

    /**
     * Alias that delegates to the three-argument show.
     */
    public void showConfirm(String message, boolean cancelable, ConfirmCallback onYes) {
        show(message, cancelable, onYes);
    }

    /**
     * Alias that delegates to the two-callback show.
     */
    public void showConfirmWithTwoActions(String message, String yes, String no, ConfirmCallback onYes, ConfirmCallback onNo) {
        show(message, yes, no, onYes, onNo);
    }

    /**
     * Same as the two-callback show but takes ClickListener callbacks; the dialog is always
     * cancelable.
     */
    public void setup(String message, String yes, String no, ClickListener onYes, ClickListener onNo) {
        open(message, yes, no, true, (d, which) -> onYes.onClick(), (d, which) -> onNo.onClick());
    }

    private void open(String message, String yes, String no, boolean cancelable,
                      DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
        // AlertDialog.Builder.show creates and displays the dialog in one call. The returned
        // dialog is kept so that dismiss can close it.
        alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(yes, onYes)
                .setNegativeButton(no, onNo)
                .show();
    }

    /** A Context-built dialog closes its AlertDialog; the fragment form dismisses itself. */
    @Override
    public void dismiss() {
        if (context == null) {
            super.dismiss();
        } else {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        Integer viewId;
        // A null view maps to a null id, which matches neither branch, so nothing happens.
        if(view != null) viewId = view.getId();
        else viewId = null;
        // One fixed id runs onAction and the other runs onCancel, and both then dismiss. Any other
        // id is ignored and the dialog stays open.
        if(viewId == null || viewId.intValue() != 2131361842) {
            if(viewId != null && viewId.intValue() == 2131362026) {
                MessageDialog.ActionListener cancelListener = this.listener;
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
        // The style is set in onCreate, before the dialog is created, so that it applies to that
        // dialog.
        this.setStyle(DialogFragment.STYLE_NO_FRAME,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(2131558754, container, false);
        Dialog dialog = this.getDialog();
        if(dialog != null) {
            // Touching outside does not close this dialog, so the user must press a button.
            dialog.setCanceledOnTouchOutside(false);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The buttons are looked up only after the view exists; before that, findCachedViewById
        // returns null.
        super.onActivityCreated(savedInstanceState);
        ((Button)this.findCachedViewById(R.id.actionBtn)).setOnClickListener(this);
        ((Button)this.findCachedViewById(R.id.cancelBtn)).setOnClickListener(this);
    }

    public final void setListener(MessageDialog.ActionListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    /**
     * A lookup that finds nothing stores null. get then returns null for that id, so the view is
     * searched again on the next call instead of being cached as missing.
     */
    public View findCachedViewById(int id) {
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

    public void clearFindViewByIdCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public int getTheme() {
        // Returns one fixed style resource for both modes.
        return 2131886308;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the view is destroyed, so a new onCreateView cannot receive
        // the old views.
        this.clearFindViewByIdCache();
    }
}
