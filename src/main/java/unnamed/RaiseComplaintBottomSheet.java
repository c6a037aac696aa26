package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The partner's voice complaint, raised from the fastfox dashboard: VoiceRecordingDialog's
 * record, play back and send flow (upload of the recording, then the complaint request with its
 * url), shown as a bottom sheet.
 */
public class RaiseComplaintBottomSheet extends VoiceRecordingDialog {

    private static RaiseComplaintBottomSheet instance;

    /**
     * Lazily created and shared, like VoiceRecordingDialog.getInstance.
     */
    public static RaiseComplaintBottomSheet getInstance() {
        if (instance == null || instance.isFinished()) {
            instance = new RaiseComplaintBottomSheet();
        }
        return instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), getTheme());
    }
}
