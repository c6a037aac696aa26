/*
 * Lets the user edit a property description stored in the form-data map of the hosting
 * AddPropertyActivity. onCreateView inflates the layout, binds the views, then runs
 * setupListeners, which fills the field from the map, shows the keyboard and wires the buttons and
 * a text watcher. Each edit within the limit, and each Save or Done press, goes through
 * saveDescription, which writes the text into the map and posts it on the app event bus. The
 * fragment registers on that bus in setupListeners and unregisters in onDestroy.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import in.oku.broex.AddPropertyActivity;
import in.oku.broex.BroexApp;

import java.util.HashMap;

public class DescriptionDialogFragment extends DialogFragment {

    View rootView;
    EditText descriptionInput;

    ImageView closeButton;

    ImageView doneButton;

    Button saveButton;

    TextView charCountText;

    /**
     * Form data from the host activity; the text is stored in it under the key "description".
     */
    private HashMap<String, String> propertyParams;


    /**
     * Length limit used by the counter and by saveDescription; the prefill check and the toast
     * message spell out 500 themselves, so changing this alone leaves them at 500.
     */
    private int maxLength = 500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_description_dialog, container, false);
        bindViews();
        setupListeners();
        return rootView;
    }

    public void bindViews() {
        descriptionInput = rootView.findViewById(R.id.notes_et);
        closeButton = rootView.findViewById(R.id.close_btn);
        doneButton = rootView.findViewById(R.id.done_btn);
        saveButton = rootView.findViewById(R.id.save_btn);
        charCountText = rootView.findViewById(R.id.char_counter_tv);
    }

    public void setupListeners() {
        // The cast throws ClassCastException unless the host is an AddPropertyActivity, and
        // getFormData must not return null because get is called on it below.
        AddPropertyActivity addAreaActivity = (AddPropertyActivity) getActivity();
        propertyParams = (addAreaActivity.getFormData());
        BroexApp.eventBus.register(this);


        KeyboardUtils.showKeyboard(getActivity(), descriptionInput);
        // getDialog() is only non-null when the fragment is shown as a dialog, so this line needs
        // that mode.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        String description = propertyParams.get("description");
        descriptionInput.setText(description);
        // The counter is set here only for prefilled text; for example, 120 stored characters give
        // "380/500 characters left", while an empty field keeps the layout's own text until the
        // first edit.
        if (description != null && description.length() > 0) {
            if (description.length() < 500) {
                descriptionInput.setSelection(description.length());
            }
            charCountText.setText(maxLength - descriptionInput.length() + "/" + maxLength + " characters left");
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity(), v);
                // Close does not call saveDescription, but edits within the limit have already
                // been saved by the text watcher.
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity(), v);
                // Save and Done behave the same way: save, then dismiss if the text fits.
                saveDescription(true);

            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity(), v);
                saveDescription(true);
            }
        });

        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves without dismissing on every edit while within the limit. At exactly 500
                // characters charLeft is 0, so the counter reads "0/500" and the text is still
                // saved; over the limit nothing is saved while typing.
                int textCount = descriptionInput.getText().toString().length();
                String leftCount = "0";
                int charLeft = maxLength - textCount;
                // For example, 520 characters give charLeft -20, so the counter stays at "0" and
                // nothing is saved.
                if (charLeft >= 0) {
                    leftCount = charLeft + "";
                    saveDescription(false);

                }
                charCountText.setText(leftCount + "/" + maxLength + " characters left.");
            }
        });
    }

    /**
     * Text over maxLength only shows a toast and keeps the dialog open, even when dismiss is true.
     * Empty text is neither stored nor posted, so clearing the field leaves the previous
     * description in the map, yet the dialog still closes.
     */
    private void saveDescription(boolean dismiss) {
        String description = descriptionInput.getText().toString();
        if (description.length() <= maxLength) {
            if (!description.equals("")) {
                propertyParams.put("description", description);
                // Posted as one string, the prefix "description;" followed by the text.
                BroexApp.eventBus.post("description;" + description);
            }
            if (dismiss)
                dismiss();
        } else {
            Toast.makeText(getActivity(), "Description shouldn't exceed 500 characters.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in setupListeners.
        BroexApp.eventBus.unregister(this);
    }

}
