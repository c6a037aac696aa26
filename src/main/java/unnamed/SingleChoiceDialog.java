package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Dialog with a title and one radio button per option. It opens as soon as it is built; picking an
 * option closes it and hands the picked RadioButton to the callback (its text is the option, its
 * tag the option's index as a string).
 */
public class SingleChoiceDialog {

    public interface SelectionCallback {
        void onSelected(RadioButton selected);
    }

    private final Dialog dialog;

    public SingleChoiceDialog(Context context, String title, ArrayList<String> options, SelectionCallback callback) {
        this(context, title, options, callback, -1);
    }

    /**
     * @param checkedIndex option shown as already chosen, or -1 for none. Tapping it still selects it.
     */
    public SingleChoiceDialog(Context context, String title, ArrayList<String> options,
                              final SelectionCallback callback, int checkedIndex) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_single_choice);
        ((TextView) dialog.findViewById(R.id.single_choice_title)).setText(title);

        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.single_choice_group);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < options.size(); i++) {
            final RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(options.get(i));
            button.setTag(String.valueOf(i));
            button.setTextColor(Color.parseColor("#212121"));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setPadding(padding, padding, padding, padding);
            group.addView(button, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i == checkedIndex) {
                button.setChecked(true);
            }
            // A click (not a check change) reports the choice, so the pre-checked option can be picked too.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onSelected(button);
                    }
                }
            });
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
