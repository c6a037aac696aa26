/*
 * A Spinner that shows a single text entry summarizing the checked items and, when tapped, opens a
 * multi-choice dialog over those items. setItems must run before performClick or any dialog click,
 * because both read items and checked, and selectedText also reads the map given to setOptionMap.
 * Each checkbox change rewrites the adapter's only entry. DONE stores the trimmed summary in
 * dataMap under the value of fieldMap's "key" entry, or removes that entry when nothing is
 * checked. setValueToProxyAdapter shows a stored comma-separated value, and restoreChecked turns
 * it back into checks the next time the dialog opens.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 *
 * Multiple choice spinner allows the user to:
 *     1) view the selected items
 */
public class MultiChoiceSpinner extends Spinner implements
        DialogInterface.OnMultiChoiceClickListener {

    String[] items = null;
    boolean[] checked = null;
    String selectedValue;
    ArrayAdapter<String> adapter;
    List<String> itemList;
    HashMap<String, String> fieldMap;
    HashMap<String, String> dataMap;
    HashMap<String, String> displayNames;

    public MultiChoiceSpinner(Context context, HashMap<String, String> fieldMap,
                              HashMap<String, String> dataMap) {
        super(context);
        this.fieldMap = fieldMap;
        this.dataMap = dataMap;


        itemList = new ArrayList<String>();
        // Placeholder shown until a checkbox change or a stored value replaces it.
        itemList.add("Select ...");

        adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, itemList);

        super.setAdapter(adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the index of the clicked row. After the update the adapter holds exactly one
        // entry, so selecting position 0 displays the new summary.
        if (checked != null && which < checked.length) {
            checked[which] = isChecked;
            adapter.clear();
            adapter.add(selectedText());
            setSelection(0);
         } else {
            throw new IllegalArgumentException(
                    "Argument 'which' is out of bounds.");
        }
    }

    public void setValueToProxyAdapter(String value) {

        adapter.clear();
        // Kept until DONE so that the next performClick can re-check matching items. DONE clears
        // it, so later openings rely only on the checked array.
        selectedValue = value;
        adapter.add(value);
        setSelection(0);

    }

    @Override
    public boolean performClick() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        restoreChecked();
        builder.setMultiChoiceItems(items, checked, this);
        builder.setPositiveButton("DONE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(selectedText().trim().length()!=0) {
                            dataMap.put(fieldMap.get("key"), selectedText().trim());
                        }
                        else {
                            dataMap.remove(fieldMap.get("key"));
                        }
                        selectedValue = null;
                        dialog.dismiss();
                    }
                });
        builder.show();
        return true;
    }

    public void setItems(List<String> items) {
        this.items = items.toArray(new String[items.size()]);
        // Replacing the array discards any earlier checks, including ones restored from a stored
        // value.
        checked = new boolean[this.items.length];
        Arrays.fill(checked, false);
    }

    public void setOptionMap(HashMap<String, String> optionMap) {
        this.displayNames = optionMap;
    }

    private String selectedText() {
        StringBuilder sb = new StringBuilder();
        // Each checked item is shown through displayNames when it has an entry there, and by its
        // raw text otherwise.
        for (int i = 0; i < items.length; i++) {
            if (checked[i]) {
                String key = displayNames.get(items[i]);
                if(key!=null) {
                    sb.append(toDisplayName(key) + ", ");
                }else{
                    sb.append(items[i] + ", ");
                }
            }
        }
        // Example: checking "A" and "B" builds "A, B, ". Cutting the last two characters and
        // adding a leading space gives " A, B", which DONE trims. With nothing checked the result
        // is empty, and DONE treats that as a removal.
        return sb.length() > 2 ? " "+sb.substring(0, sb.length() - 2).toString() : "";
    }

    private String toDisplayName(String key) {
        if(key.equals("basement")) {
            return "Basement";
        }
        return key;
    }

    private void restoreChecked() {
        if(selectedValue!=null) {
            // Splitting " A, B" on commas gives " A" and " B". Their spaces are stripped before
            // the comparison below.
            String[] selectedList = selectedValue.split(",");

            for(int i=0;i<items.length;i++) {
                // Items and stored parts are both lowercased and stripped of spaces. "Car Park"
                // matches the part " carpark" and also "Car Park".
                String drop = items[i].toLowerCase().replace(" ","");

                for(int j=0;j<selectedList.length;j++) {
                    if(selectedList[j].toLowerCase().replace(" ","").equals(drop)) {
                        // Only sets checks and never clears them, so items checked earlier in the
                        // session stay checked.
                        checked[i] = true;
                    }
                }
            }
        }
    }
}
