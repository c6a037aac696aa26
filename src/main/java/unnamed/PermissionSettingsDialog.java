/*
 * Presents a bottom-anchored, full-width dialog whose single button opens the system Settings
 * screen and then dismisses the dialog.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import in.oku.broex.R;

public class PermissionSettingsDialog extends DialogFragment implements View.OnClickListener {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.share_create_property_popup, container, false);
        return rootView;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the title bar to be
        // dropped.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Window size, gravity and animation can only be set once the dialog exists, which is why
        // this happens here and not in onCreateView.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogWithAnimation;
        // getView() is non-null here because onCreateView returned the inflated layout.
        getView().findViewById(R.id.goto_settings_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goto_settings_btn:
                // Opens the general device Settings, not this app's details page; the dialog
                // closes right after launching it.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                getDialog().dismiss();
                break;
            default:
                break;
        }
    }


}
