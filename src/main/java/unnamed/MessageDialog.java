/*
 * Message dialog fragment whose text comes from its arguments Bundle, which Factory.newInstance
 * fills under the keys title, body, action_label and cancel_label. onCreateView inflates the
 * layout. onActivityCreated then reads the bundle: it always binds the title and the action
 * button, and binds the body and the cancel button only when they are non-empty. Both buttons call
 * the ActionListener set by setListener, if there is one, and then dismiss. When the fragment is
 * not cancelable, a key listener replaces the default back-key handling.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

/*
 * Dialog showing a title, an optional body and action / cancel buttons, configured through its arguments.
 */
public final class MessageDialog extends BaseDialogFragment {

    /**
     * Shared factory for building dialogs. The public constructors set no arguments, so a dialog
     * built without newInstance throws in onActivityCreated.
     */
    public static final MessageDialog.Factory Companion = new MessageDialog.Factory();
    /**
     * May be null; in that case the buttons only dismiss.
     */
    private MessageDialog.ActionListener listener;
    /**
     * Maps a view id to the View found for it. It is emptied in onDestroyView, so a recreated view
     * is searched afresh.
     */
    private HashMap viewCache;

    public final MessageDialog.ActionListener getListener() {
        return this.listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(2131558763, container, false);
        Dialog dialog = this.getDialog();
        if(dialog != null) {
            // Unlike ConfirmDialog, a touch outside this dialog closes it.
            dialog.setCanceledOnTouchOutside(true);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle titleArguments = this.getArguments();
        // The arguments are read again for each key. Title and action label are required: a
        // missing one throws through throwNpe before anything is bound.
        if(titleArguments == null) { Intrinsics.throwNpe(); }
        String title = titleArguments.getString("title");
        if(title == null) {Intrinsics.throwNpe();}
        this.bindTitle(title);
        Bundle actionArguments = this.getArguments();
        String actionLabel;
        if(actionArguments == null) {Intrinsics.throwNpe();}
        actionLabel = actionArguments.getString("action_label");
        if(actionLabel == null) {Intrinsics.throwNpe();}
        this.bindActionButton(actionLabel);
        Bundle bodyArguments = this.getArguments();
        if(bodyArguments == null) { Intrinsics.throwNpe();}
        // Read as a CharSequence, so styled text put in by newInstance keeps its spans.
        CharSequence body = bodyArguments.getCharSequence("body");
        Bundle cancelArguments = this.getArguments();
        if(cancelArguments == null) {Intrinsics.throwNpe();}
        String cancelLabel = cancelArguments.getString("cancel_label");
        // Example: a null or empty body leaves isEmpty true, so bindBody is skipped and the body
        // view keeps the visibility the layout gives it. A body such as "Hi" is bound and shown.
        // The cancel label is handled the same way.
        boolean isEmpty = false;
        checkBody: {
            if(body != null) {
                if(body.length() != 0) {break checkBody;}
            }
            isEmpty = true;
        }
        if(!isEmpty) this.bindBody(body);
        isEmpty = false;
        checkCancel: {
            if(cancelLabel != null) {
                CharSequence cancelText = cancelLabel;
                if(cancelText!= null) {
                    if(cancelText.length() != 0) {break checkCancel;}
                }
            }
            isEmpty = true;
        }
        if(!isEmpty) {
            this.bindCancelButton(cancelLabel);
        }
        // The key handler is installed only for a non-cancelable fragment; otherwise the back key
        // keeps its default behaviour.
        if(!this.isCancelable()) {
            this.disableBackKeyDismiss();
        }
    }

    public final void setListener(MessageDialog.ActionListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    /**
     * Does nothing when no dialog exists yet.
     */
    private final void disableBackKeyDismiss() {
        Dialog dialog = this.getDialog();
        if(dialog != null) {
            // Back key closes the dialog and finishes the activity; all keys are consumed
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        MessageDialog.this.dismiss();
                        FragmentActivity activity = MessageDialog.this.getActivity();
                        if(activity != null) activity.finish();
                    }
                    return true;
                }
            });
        }
    }

    private final void bindTitle(String title) {
        // Show Title of The DialogBox
        TextView alertTitle = (TextView)this.findCachedViewById(R.id.dialogTitle);
        // Throws if the layout has no title view.
        Intrinsics.checkExpressionValueIsNotNull(alertTitle, "dialogTitle");
        alertTitle.setText(title);
    }

    private final void bindBody(CharSequence body) {
        // Assign message to the Dialog
        TextView dialogBody = (TextView)this.findCachedViewById(R.id.dialogBody);
        // VISIBLE is set after the text, so the body appears only when bindBody runs, which needs
        // a non-empty body.
        dialogBody.setText(body);
        dialogBody.setVisibility(View.VISIBLE);
    }

    private final void bindActionButton(String actionLabel) {
        // On Action Button Click
        Button actionBtn = (Button)this.findCachedViewById(R.id.actionBtn);
        actionBtn.setText(actionLabel);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener is read when the click happens, so a listener set after the dialog
                // is shown is still called.
                MessageDialog.ActionListener actionListener = MessageDialog.this.getListener();
                if(actionListener != null) {
                    actionListener.onAction();
                }

                MessageDialog.this.dismiss();
            }
        });
    }

    private final void bindCancelButton(String cancelLabel) {
        Button cancelBtn = (Button)this.findCachedViewById(R.id.cancelBtn);
        cancelBtn.setText(cancelLabel);
        // The cancel button becomes visible only here, which requires a non-empty cancel label.
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MessageDialog.ActionListener actionListener = MessageDialog.this.getListener();
                if(actionListener != null) {
                    actionListener.onCancel();
                }

                MessageDialog.this.dismiss();
            }
        });
    }

    /**
     * Writes into the existing arguments, so it takes effect only if called before
     * onActivityCreated reads them. Without arguments, as for a dialog not built by newInstance,
     * it throws.
     */
    public final void setCancelLabel(String label) {
        Intrinsics.checkParameterIsNotNull(label, "label");
        Bundle arguments = this.getArguments();
        if(arguments == null) {
            Intrinsics.throwNpe(); }

        arguments.putString("cancel_label", label);
    }

    /**
     * Before the view exists this returns null. A lookup that finds nothing stores null, so that
     * id is searched again on the next call.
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

    /**
     * The public no-argument constructor lets the framework recreate the fragment. The text then
     * comes back from the saved arguments.
     */
    public MessageDialog() {}

    @Override
    public int getTheme() {
        // Returns one fixed style resource.
        return 2131886308;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared so that views from the destroyed layout are not reused.
        this.clearFindViewByIdCache();
    }

    /**
     * onAction belongs to the action button and onCancel to the cancel button. ConfirmDialog uses
     * the same interface.
     */
    public interface ActionListener {
        void onAction();

        void onCancel();
    }

    public static final class Factory {

        /**
         * title and actionLabel must not be null and are checked here. body and cancelLabel may be
         * null or empty, in which case onActivityCreated skips binding them.
         */
        public final MessageDialog newInstance(String title,
                                               CharSequence body,
                                               String actionLabel,
                                               String cancelLabel) {
            Intrinsics.checkParameterIsNotNull(title, "title");
            Intrinsics.checkParameterIsNotNull(actionLabel, "actionLabel");
            MessageDialog dialog = new MessageDialog();
            Bundle arguments = new Bundle();
            arguments.putString("title", title);
            arguments.putCharSequence("body", body);
            arguments.putString("action_label", actionLabel);
            arguments.putString("cancel_label", cancelLabel);
            dialog.setArguments(arguments);
            return dialog;
        }

        /**
         * The constructor is private, so Companion is the only Factory instance.
         */
        private Factory() {}
    }
}
