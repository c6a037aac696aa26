/*
 * Renders a min/max range filter for one field and writes the chosen bounds into the shared
 * selectedValues map under "min_" plus the field key and "max_" plus the field key. Area fields
 * (floorsize, plotsize) also get a unit picker, and the chosen unit decides which string-array
 * resource feeds the bound pickers. Other fields take their values from the first element of the
 * field's JSON options. The constructor derives the stored unit, then init inflates the layout,
 * wires the unit and range click listeners and restores any stored range text. The options field
 * is shared by both dialogs and getUnitOptions, so whichever dialog ran last sets the array the
 * next one starts from.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class RangeFilterView extends LinearLayout{
     private Context context;
     /**
      * Must hold "key" and "label", plus "options" as a JSON array string; selectedValues is the
      * caller's map and is written to directly.
      */
     private HashMap<String, String> fieldData;
     private HashMap<String, String> selectedValues;
     private boolean isAreaField;
     private TextView unitLabel, valueLabel;

     private  String minKey, maxKey, selectedUnit;
     private String[] options;

     public RangeFilterView(Context context, HashMap<String, String> fieldData, HashMap<String, String> selectedValues) {
          super(context);

          this.context = context;
          this.fieldData = fieldData;
          this.selectedValues = selectedValues;
          // Only these two keys get the unit picker and unit-based value arrays; every other key
          // is treated as a money field.
          if(fieldData.get("key").equals("floorsize") || fieldData.get("key").equals("plotsize")){
               isAreaField = true;
          }

          minKey = "min_"+fieldData.get("key");
          maxKey = "max_"+fieldData.get("key");

          // The unit is the last space-separated token of the stored minimum, so a stored "1000
          // Sq.Ft." yields "Sq.Ft."; with no stored minimum, selectedUnit stays null.
          if(selectedValues.containsKey(minKey)){
               String values[] = selectedValues.get(minKey).split(" ");
               if (values.length != 0) selectedUnit=values[values.length-1];
          }

          init();
     }
     private void init() {
          /*
           contains a clickable linear layout
           which opens a alert to select min and max value
          */
          inflate(getContext(), R.layout.view_range_filter, this);

          // Area fields show the unit row and build its list; non-area fields hide it.
          if(isAreaField){
               ((TextView)findViewById(R.id.txt_size_range)).setText("Tap to Set Size Range");

               /* bind the views */
               unitLabel = findViewById(R.id.txt_unit);

               ArrayList<String> items = new ArrayList<>();
               try {
                    // The unit names come from the field's JSON options; if parsing fails, the
                    // list stays as far as it got and the error is only printed.
                    JSONArray options = new JSONArray(fieldData.get("options"));
                    for(int i=0; i<options.length(); i++){
                         items.add(options.getString(i));
                    }
               } catch (JSONException e) {
                    e.printStackTrace();
               }

               // The saved preferred unit is looked up by the current category value, and
               // getPreference yields "" when nothing is stored, which skips the reordering.
               String user_preference_unit = getPreference(selectedValues.get("category"));
               /* move the user prference unit to the top of items */
               if (user_preference_unit != null && ! user_preference_unit.isEmpty()) {
                    // Removing before inserting keeps each unit listed once; a unit not already in
                    // the list is simply added at the top.
                    items.remove(user_preference_unit);
                    items.add(0, user_preference_unit);
               }
               // This runs after the preference step, so a unit taken from a stored range outranks
               // the saved preference for first place, and thus for the initial label.
               if(selectedValues.containsKey(minKey)){
                    items.remove(selectedUnit);
                    items.add(0,selectedUnit);
               }

               // set text view value to first item of array
               unitLabel.setText(items.get(0));
               /* set listeners */
               ArrayAdapter<String> adapter = new ArrayAdapter<>(this.context, android.R.layout.simple_list_item_1, items);

               ((LinearLayout)findViewById(R.id.ll_unit_picker)).setVisibility(VISIBLE);
               ((LinearLayout)findViewById(R.id.ll_unit_picker)).setOnClickListener(new OnClickListener() {
                    // Each tap builds a fresh bottom-anchored, full-width dialog that lists the
                    // units from the shared adapter.
                    @Override
                    public void onClick(View view) {
                         final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                         Window window = dialog.getWindow();
                         WindowManager.LayoutParams wlp = window.getAttributes();
                         wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                         wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                         wlp.windowAnimations = R.style.DialogAnimation;
                         wlp.gravity = Gravity.BOTTOM;
                         window.setAttributes(wlp);
                         // Outside taps are ignored, so the dialog closes only through the clear
                         // button or a unit pick.
                         dialog.setCanceledOnTouchOutside(false);
                         dialog.setContentView(R.layout.alert_radio_select_options_no_scroll);

                         /* Attach click listener to the buttons */
                         ((Button)dialog.findViewById(R.id.btn_clear_all)).setOnClickListener(new OnClickListener() {
                              // This clear button only closes the dialog and leaves the unit and
                              // stored values unchanged.
                              @Override
                              public void onClick(View view) {
                                   dialog.dismiss();
                              }
                         });

                         /* Populate options on alert */
                         ListView listView = dialog.findViewById(R.id.lst_options);
                         listView.setAdapter(adapter);
                         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                              @Override
                              public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                   // The picked string comes back from the adapter, so it is one
                                   // of the listed unit names.
                                   String text = ((String)adapterView.getAdapter().getItem(i));
                                   unitLabel.setText(text);
                                   dialog.dismiss();

                                   try {
                                        //reset the text
                                        ((TextView)findViewById(R.id.txt_size_range)).setText("Tap to Set Size Range");
                                        // options is reloaded for the picked unit so that the
                                        // bounds belong to that unit.
                                        options = getUnitOptions(text);
                                        // Changing unit resets both bounds to the first value of
                                        // the new unit's array, so a range from another unit is
                                        // never kept; if that lookup throws, the error is printed
                                        // and the label still shows the new unit.
                                        selectedValues.put("min_" + fieldData.get("key"), options[0]);
                                        selectedValues.put("max_" + fieldData.get("key"), options[0]);

                                   }catch (Exception e){
                                        e.printStackTrace();
                                   }
                              }
                         });

                         dialog.show();
                    }
               });
          }else{
               if(fieldData.get("key").equals("rate"))
                    ((TextView)findViewById(R.id.txt_size_range)).setText("Tap to Set Rate Range");
               else
                    ((TextView)findViewById(R.id.txt_size_range)).setText("Tap to Set Price Range");


               ((LinearLayout)findViewById(R.id.ll_unit_picker)).setVisibility(GONE);
          }

          ((TextView)findViewById(R.id.txt_label)).setText(fieldData.get("label"));
          /* bind the views */
          valueLabel = findViewById(R.id.txt_size_range);
          ((LinearLayout)findViewById(R.id.ll_area_range_picker)).setOnClickListener(rangeClickListener);

          // Stored text is shown only when both bounds exist; area fields show bare values and
          // others get the "Rs" prefix.
          if (selectedValues.containsKey(minKey) && selectedValues.containsKey(maxKey)) {
               if(isAreaField) {
                    valueLabel.setText(selectedValues.get(minKey) + " - " + selectedValues.get(maxKey));
               } else {
                    valueLabel.setText("Rs " + selectedValues.get(minKey) + " -  Rs " + selectedValues.get(maxKey));
               }
          }
     }

     /* Click listener which open out alert */
     private OnClickListener rangeClickListener = new OnClickListener() {
          // Each tap builds a new range dialog with two pickers over the current options array and
          // writes the result back only when the range is valid.
          @Override
          public void onClick(View view) {
               final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
               Window window = dialog.getWindow();
               // The window's current attributes are copied before the animation and gravity are
               // changed, so its size is left as it was.
               WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
               wlp.copyFrom(window.getAttributes());
               wlp.windowAnimations = R.style.DialogAnimation;
               wlp.gravity = Gravity.BOTTOM;
               window.setAttributes(wlp);
               // As with the unit dialog, only the clear button or a valid "set" closes it.
               dialog.setCanceledOnTouchOutside(false);
               dialog.setContentView(R.layout.alert_area_range);
               ((Button)dialog.findViewById(R.id.btn_clear_all)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                         dialog.dismiss();
                    }
               });
               // The pickers hold indices into options and display the strings, so the chosen
               // index maps straight back to a value.
               final NumberPicker minVal = (NumberPicker) dialog.findViewById(R.id.spinner_min_val);
               final NumberPicker maxVal = (NumberPicker) dialog.findViewById(R.id.spinner_max_val);

               // The unit label text picks the value array. A unit getUnitOptions does not list
               // leaves options as it was from the previous opening.
               if(isAreaField) {
                    // if floor size or plot size is selected
                    /* select the corresponding array based on current unit */
                    options = getUnitOptions(unitLabel.getText().toString());
               }
               else {
                    // if floor size or plot size isnt selected
                    String value = null;
                    // For non-area fields the first JSON element is one comma-separated string, so
                    // ["1,2,5"] becomes the three values "1", "2" and "5".
                    try {
                         JSONArray jsonArray = new JSONArray(fieldData.get("options"));
                         value = jsonArray.getString(0);
                    } catch (JSONException e) {
                         e.printStackTrace();
                    }
                    options = value.split(",");
               }
               // The index range 0 to length - 1 matches the displayed array; with wrapping off,
               // the wheel stops at both ends.
               minVal.setMinValue(0);
               minVal.setMaxValue(options.length - 1);
               maxVal.setMinValue(0);
               maxVal.setMaxValue(options.length - 1);
               minVal.setWrapSelectorWheel(false);
               maxVal.setWrapSelectorWheel(false);
               minVal.setDisplayedValues(options);
               maxVal.setDisplayedValues(options);
               // set previously selected values if any
               if(selectedValues.containsKey(minKey))
                    minVal.setValue(Arrays.asList(options).indexOf(selectedValues.get(minKey)));
               // indexOf gives -1 when a stored value is not in the current array, for example
               // after the array was switched to another unit.
               if(selectedValues.containsKey(maxKey))
                    maxVal.setValue(Arrays.asList(options).indexOf(selectedValues.get(maxKey)));

               ((Button)dialog.findViewById(R.id.btn_set_count)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                         // The indices are read only when "set" is pressed, so scrolling the
                         // pickers alone changes nothing.
                         int minIndex = minVal.getValue();
                         int maxIndex = maxVal.getValue();

                         // Equal indices pass, so a single-value range such as index 2 to 2 is
                         // accepted, while 3 to 1 only shows a toast and keeps the dialog open.
                         if(isValidRange(minIndex, maxIndex)){
                                String minString = options[minIndex];
                                String maxString = options[maxIndex];

                                if (isAreaField) {
                                     valueLabel.setText(minString + " - " + maxString);
                                } else {
                                     valueLabel.setText("Rs " + minString + " -  Rs " + maxString);
                                }
                                // The keys are rebuilt from the field key, giving the same strings
                                // as minKey and maxKey.
                                selectedValues.put("min_" + fieldData.get("key"), minString);
                                selectedValues.put("max_" + fieldData.get("key"), maxString);

                                dialog.dismiss();
                         } else {
                              if (context != null) {
                                   Toast.makeText(RangeFilterView.this.context, "Maximum value should be greater than minimum value",Toast.LENGTH_SHORT).show();
                              }
                         }
                    }
               });

               dialog.show();
          }
     };

     /**
      * Inclusive comparison: b equal to a counts as valid.
      */
     private Boolean isValidRange(int a, int b){
          if(b >= a)
               return true;
          else
               return false;
     }
     /**
      * Returns the value array for the given unit, or the current options for an unlisted unit.
      */
     private String[] getUnitOptions(String unit) {
          // The match is exact and case-sensitive, so a unit must be spelled exactly as in the
          // unit list.
          if (unit.equals("Sq.Ft.")) return getResources().getStringArray(R.array.arr_sqfit);
          if (unit.equals("Sq.Mt.")) return getResources().getStringArray(R.array.arr_sqmt);
          if (unit.equals("Sq.Yd.")) return getResources().getStringArray(R.array.arr_sqyd);
          if (unit.equals("Acres")) return getResources().getStringArray(R.array.arr_acres);
          if (unit.equals("Cents")) return getResources().getStringArray(R.array.arr_cents);
          if (unit.equals("Hectare")) return getResources().getStringArray(R.array.arr_hectare);
          if (unit.equals("Marla")) return getResources().getStringArray(R.array.arr_marla);
          return options;
     }
     /**
      * Reads from the app's shared preference store and falls back to "" for a missing key.
      */
     private String getPreference(String key) {
          return PrefDataHandler.getInstance().getPrefs().getString(key,"");
     }
}
