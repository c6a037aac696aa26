/*
 * Title-less dialog that shows a fixed layout at wrap-content size over a transparent window
 * background, and does not close on a touch outside it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class LoadingDialog extends Dialog {
    Context context = null;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    // set content view using xml layout file
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131558710);
        setCanceledOnTouchOutside(false);
        // set size of dialog
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Copying the current attributes first keeps the window's other settings while only the
        // width and height change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // The transparent background removes the default dialog frame, so only the layout's own
        // drawing shows.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
