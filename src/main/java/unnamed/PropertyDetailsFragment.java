/*
 * Builds one form step of the add-property flow from the activity's JSON and the form map it
 * shares with the activity. The flow entry lives at "flow" → "4" → the key that pickFlowKey
 * chooses from the current mtype, dtype, ptype and category values. renderFields first seeds
 * default values with ensureDefaultValues, then makes one view per listed field through
 * FieldViewFactory, using attributes that readField resolves from the "values" object. Before
 * submitting or moving on to PropertySummaryFragment, the names in the entry's "2" array are
 * checked by validateRequiredFields. refreshData relies on propertyJson and formValues, which
 * loadData2 sets, and an "IS_BUILT_UP_CHANGED" broadcast rebuilds the view.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import in.oku.broex.AddPropertyActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDetailsFragment extends BaseScreenFragment {
    private View rootView;
    private LinearLayout propertyContainer;

    private JSONObject propertyJson;
    /**
     * Set from array "2" by renderFields and read by validateRequiredFields and isFieldSkipped, so
     * both of those need a render to have happened first.
     */
    private JSONArray requiredFields;
    /**
     * Form map taken from the activity. ensureDefaultValues writes into it, and pickFlowKey,
     * readField's hidden checks and validation read it.
     */
    private HashMap<String, String> formValues;
    private Button submitButton;
    private Button nextButton;
    private ScrollView scrollView;
    private LinearLayout overlayLayout;
    boolean editMode = false;
    /**
     * This is recomputed from the current "isbuilt" value on each ensureDefaultValues pass, and
     * set when the "isbuilt" default of "off" is seeded.
     */
    private boolean skipBuiltUpFields = false;
    /**
     * Names of the fields in the order their views were added to propertyContainer. It is cleared
     * and refilled by each renderFields call, so an index here is a child index there.
     */
    private ArrayList<String> renderedFieldNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.property_location, container, false);

        // If propertyJson is not set yet, hasDescriptionField catches the NullPointerException and
        // returns false, which leaves the menu off; loadData2 works the menu out again once the
        // JSON is loaded.
        if (hasDescriptionField()) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_description_property, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The description field is never rendered inline (renderFields skips it), so it is edited
        // through this dialog instead.
        if (item.getItemId() == R.id.action_add_description) {
            DescriptionDialogFragment dialog = new DescriptionDialogFragment();
            dialog.setStyle(DescriptionDialogFragment.STYLE_NO_TITLE,
                    R.style.AlertDialogTheme);
            dialog.show(getActivity().getSupportFragmentManager(), "ADD_PROPERTY_ADD_NOTE_DIALOG_FRAGMENT");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initViews() {
        propertyContainer = rootView.findViewById(R.id.container);
        scrollView = rootView.findViewById(R.id.locationScrollView);
        nextButton = rootView.findViewById(R.id.submitButton);
        submitButton = rootView.findViewById(R.id.addButton);
        overlayLayout = rootView.findViewById(R.id.footerLayout);
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered while the fragment is resumed so that an "IS_BUILT_UP_CHANGED" broadcast
        // rebuilds the form; onStop unregisters it.
        getActivity().registerReceiver(builtUpChangeReceiver, new IntentFilter("IS_BUILT_UP_CHANGED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any exception here is swallowed, for example the IllegalArgumentException that
        // unregisterReceiver throws for a receiver that is not registered.
        try {
            getActivity().unregisterReceiver(builtUpChangeReceiver);
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void loadData2() {
        resetState();

        // Takes the JSON, the edit flag and the form map from the activity, then works the options
        // menu out again now that propertyJson is available.
        propertyJson = ((AddPropertyActivity) getActivity()).loadDefaultJson();
        editMode = ((AddPropertyActivity) getActivity()).editMode;
        formValues = ((AddPropertyActivity) getActivity()).getFormData();
        setHasOptionsMenu(hasDescriptionField());
    }

    @Override
    public void refreshData() {
        KeyboardUtils.hideKeyboard(getContext(), rootView);

        // renderFields has to run before the click listeners can fire, because it sets
        // requiredFields, which validation reads.
        renderFields();
        setupNextButton();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateRequiredFields()) {
                    if (editMode) {
                        // Boolean.parseBoolean gives true only for "true" (case ignored), so a
                        // missing "is_private" value sends an edit through submitProperty(false).
                        // New listings always go through submitProperty(true).
                        boolean is_private = Boolean.parseBoolean(formValues.get("is_private"));
                        if (is_private) {
                            ((AddPropertyActivity) getActivity()).submitPrivateProperty(false, submitButton);
                        } else {
                            ((AddPropertyActivity) getActivity()).submitProperty(false);
                        }
                    } else {
                        ((AddPropertyActivity) getActivity()).submitProperty(true);
                    }
                }
            }
        });
        // Taps on the empty form area or on the footer only close the keyboard.
        propertyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getActivity(), view);
            }
        });
    }

    private void setupNextButton() {
        // The Next button is shown only when the chosen flow entry has a non-empty "3" array;
        // otherwise it is removed from the layout.
        if (hasNextStep()) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only when validation passes does this advance the activity's step counter
                    // and then open the summary fragment with an empty bundle.
                    if (validateRequiredFields()) {
                        // Handle validation success
                        Bundle bundle = new Bundle();
                        ((AddPropertyActivity) getActivity()).advanceStep();
                        ((AddPropertyActivity) getActivity()).onViewReady(null, bundle, new PropertySummaryFragment());
                    }
                }
            });
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the same path as renderFields. A missing key (JSONException) or a null propertyJson or
     * form map (NullPointerException) makes it return false.
     */
    private boolean hasNextStep() {
        try {
            JSONObject details = propertyJson.getJSONObject("flow").getJSONObject("4");
            ArrayList<String> allKeys = sortedKeys(details);
            String key = pickFlowKey(allKeys);
            JSONObject flowData = details.getJSONObject(key);
            JSONArray flowSteps = flowData.getJSONArray("3");
            if (flowSteps.length() > 0) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when "description" appears among the entry's "2" names. Lookup failures are
     * caught and give false, so in that case the menu stays hidden.
     */
    private boolean hasDescriptionField() {
        try {
            JSONObject details = propertyJson.getJSONObject("flow").getJSONObject("4");
            ArrayList<String> allKeys = sortedKeys(details);
            String key = pickFlowKey(allKeys);
            JSONArray requiredFieldsList = details.getJSONObject(key).getJSONArray("2");
            if (requiredFieldsList.length() > 0) {
                for (int i = 0; i < requiredFieldsList.length(); i++) {
                    if (requiredFieldsList.get(i).equals("description")) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void renderFields() {
        // Clears the old views and names first, because a rebuild after a broadcast or a second
        // refresh would otherwise add the fields twice.
        propertyContainer.removeAllViews();
        renderedFieldNames.clear();

        // Defaults are seeded before rendering so that the hidden-field checks and the field views
        // see the current isbuilt state.
        ensureDefaultValues();

        try {
            JSONObject details = propertyJson.getJSONObject("flow").getJSONObject("4");
            ArrayList<String> allKeys = sortedKeys(details);
            String key = pickFlowKey(allKeys);
            JSONObject flowData = details.getJSONObject(key);
            requiredFields = flowData.getJSONArray("2");
            // The field list sits under the second key of the entry in sorted order. For example,
            // with keys "1", "2" and "3" it is "2". An entry with fewer than two keys throws
            // IndexOutOfBoundsException, which neither catch handles.
            String fieldKey = sortedKeys(flowData).get(1);
            JSONArray fieldList = flowData.getJSONArray(fieldKey);

            HashMap<Integer, HashMap<String, String>> fieldIdToDataMap = new HashMap<>();
            for (int i = 0; i < fieldList.length(); i++) {
                // Description is left out of the container; it is reached through the options-menu
                // dialog instead.
                if ("description".equals(fieldList.getString(i))) {
                    continue;
                }

                String objectName = fieldList.getString(i);
                HashMap<String, String> fieldData = readField(objectName);

                // A null from readField means the field is hidden or its metadata could not be
                // read. Such a field gets neither a view nor a name entry, which keeps
                // renderedFieldNames aligned with the container's children.
                if (fieldData != null) {
                    fieldIdToDataMap.put(i, fieldData);
                    FieldViewFactory factory = new FieldViewFactory(getActivity(), fieldData, formValues);
                    LinearLayout view = factory.create();
                    propertyContainer.addView(view);
                    renderedFieldNames.add(objectName);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each name in the entry's "2" array, this seeds an empty value for plotsize, floor,
     * floorsize and powerbackup when they are missing, and seeds "off" for isbuilt. While isbuilt
     * is "off", floorsize and powerbackup are removed, and so is bhk when isbuilt is seeded. For
     * example, with isbuilt "off" and floorsize "1200", the "floorsize" entry removes the value.
     * Only JSONException is caught.
     */
    private void ensureDefaultValues() {
        try {
            JSONObject details = propertyJson.getJSONObject("flow").getJSONObject("4");
            ArrayList<String> allKeys = sortedKeys(details);
            String key = pickFlowKey(allKeys);
            JSONObject flowData = details.getJSONObject(key);
            JSONArray fieldList = flowData.getJSONArray("2");
            skipBuiltUpFields = "off".equals(formValues.get("isbuilt"));

            for (int i = 0; i < fieldList.length(); i++) {
                if (fieldList.getString(i).equals("plotsize")) {
                    // An empty string still fails validateRequiredFields, so seeding one does not
                    // meet the requirement.
                    if (!formValues.containsKey("plotsize")) {
                        formValues.put("plotsize", "");
                    }
                }

                if (fieldList.getString(i).equals("floor")) {
                    if (!formValues.containsKey("floor")) {
                        formValues.put("floor", "");
                    }
                }

                if (fieldList.getString(i).equals("isbuilt")) {
                    if (!formValues.containsKey("isbuilt")) {
                        // Seeding "off" also removes the built-up values at once, so no earlier
                        // value survives even when floorsize or powerbackup came before isbuilt in
                        // the array.
                        formValues.put("isbuilt", "off");
                        skipBuiltUpFields = true;

                        if (skipBuiltUpFields) {
                            formValues.remove("powerbackup");
                            formValues.remove("floorsize");
                            formValues.remove("bhk");
                        }
                    }
                }

                if (fieldList.getString(i).equals("floorsize")) {
                    if (!formValues.containsKey("floorsize")) {
                        formValues.put("floorsize", "");
                    }
                    if (skipBuiltUpFields) {
                        formValues.remove("floorsize");
                    }
                }

                if (fieldList.getString(i).equals("powerbackup")) {
                    if (!formValues.containsKey("powerbackup")) {
                        formValues.put("powerbackup", "");
                    }
                    if (skipBuiltUpFields) {
                        formValues.remove("powerbackup");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a string map describing one field: its name plus key, type, label, image, step,
     * suffix, options and optional. For type, label, step, suffix and options, the value is picked
     * from a sub-object by pickFlowKey, which falls back to "default". It returns null when the
     * field is hidden for the current form values, or when any lookup fails, such as a sub-object
     * with no matching key and no "default" key.
     */
    public HashMap<String, String> readField(String objectName) {
        HashMap<String, String> data = new HashMap<>();

        try {
            JSONObject valuesObject = propertyJson.getJSONObject("values");
            JSONObject objectDetails = valuesObject.getJSONObject(objectName);
            data.put("objectName", objectName);

            ArrayList<String> detailKeys = sortedKeys(objectDetails);
            for (int i = 0; i < detailKeys.size(); i++) {
                if (detailKeys.get(i).equals("key")) {
                    String fieldKey = objectDetails.getString("key");
                    data.put("key", fieldKey);
                } else if (detailKeys.get(i).equals("type")) {
                    JSONObject typeObject = objectDetails.getJSONObject("type");
                    String fieldType = typeObject.getString(pickFlowKey(sortedKeys(typeObject)));
                    data.put("type", fieldType);
                } else if (detailKeys.get(i).equals("label")) {
                    JSONObject labelObject = objectDetails.getJSONObject("label");
                    String label = labelObject.getString(pickFlowKey(sortedKeys(labelObject)));
                    data.put("label", label);
                } else if (detailKeys.get(i).equals("image")) {
                    String image = objectDetails.getString("image");
                    data.put("image", image);
                } else if (detailKeys.get(i).equals("step")) {
                    JSONObject stepObject = objectDetails.getJSONObject("step");
                    String stepValue = stepObject.getString(pickFlowKey(sortedKeys(stepObject)));
                    data.put("step", stepValue);
                } else if (detailKeys.get(i).equals("suffix")) {
                    JSONObject suffixObject = objectDetails.getJSONObject("suffix");
                    String suffix = suffixObject.getString(pickFlowKey(sortedKeys(suffixObject)));
                    data.put("suffix", suffix);
                } else if (detailKeys.get(i).equals("options")) {
                    JSONObject optionsObject = objectDetails.getJSONObject("options");
                    // Options are stored as the JSON text of the chosen array.
                    String optionValues = optionsObject.getJSONArray(pickFlowKey(sortedKeys(optionsObject))).toString();
                    data.put("options", optionValues);
                } else if (detailKeys.get(i).equals("hidden")) {
                    // If pickFlowKey yields "default", the field is never hidden. Otherwise the
                    // chosen object maps form keys to values, and a single equal pair hides it.
                    // For example, {"isbuilt":"off"} hides the field while isbuilt is "off".
                    JSONObject hiddenObject = objectDetails.getJSONObject("hidden");
                    String hiddenKey = pickFlowKey(sortedKeys(hiddenObject));
                    boolean isHidden = false;

                    if (!hiddenKey.equals("default")) {
                        JSONObject hiddenValues = hiddenObject.getJSONObject(hiddenKey);
                        Iterator<String> keys = hiddenValues.keys();
                        while (keys.hasNext()) {
                            String k = keys.next();
                            Object v = hiddenValues.get(k);
                            String value_string = v.toString();
                            String value_form = formValues.get(k);
                            if (value_form != null) {
                                boolean isEqual = value_form.equals(value_string);
                                if (isEqual) {
                                    isHidden = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (isHidden) {
                        return null;
                    }
                } else if (detailKeys.get(i).equals("optional")) {
                    // The array lists flow keys. The field is marked optional when one of them
                    // matches the current selection, that is, when pickFlowKey returns something
                    // other than "default".
                    JSONArray optionalFields = objectDetails.getJSONArray("optional");
                    ArrayList<String> optionalKeys = new ArrayList<>();
                    if (optionalFields != null) {
                        for (int j = 0; j < optionalFields.length(); j++) {
                            optionalKeys.add(optionalFields.get(j).toString());
                        }
                    }
                    String optionalKey = pickFlowKey(optionalKeys).toString();
                    if (!optionalKey.equals("default")) {
                        data.put("optional", "yes");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return data;
    }

    /**
     * The keys are sorted in natural String order, so "10" comes before "2". Because pickFlowKey
     * takes the first match, this order decides which key wins.
     */
    public ArrayList<String> sortedKeys(JSONObject object) {
        ArrayList<String> keys = new ArrayList<>();

        Iterator<String> keyIterator = object.keys();
        while (keyIterator.hasNext()) {
            keys.add(keyIterator.next());
        }

        Collections.sort(keys);
        return keys;
    }

    /**
     * Builds nine candidate keys from mtype, dtype, ptype and category, each on its own and joined
     * with "_"; a missing value appears as null, or as "null" inside joined keys. The first option
     * equal to a candidate is returned, in the list's order rather than by how specific it is. For
     * example, with dtype "b" and ptype "c", the options ["b_c", "c", "default"] give "b_c".
     */
    public String pickFlowKey(ArrayList<String> options) {
        ArrayList<String> derivedKeys = new ArrayList<>();
        derivedKeys.add(formValues.get("mtype"));
        derivedKeys.add(formValues.get("dtype"));
        derivedKeys.add(formValues.get("ptype"));
        derivedKeys.add(formValues.get("category"));
        derivedKeys.add(formValues.get("ptype") + "_" + formValues.get("category"));
        derivedKeys.add(formValues.get("dtype") + "_" + formValues.get("ptype"));
        derivedKeys.add(formValues.get("dtype") + "_" + formValues.get("ptype") + "_" + formValues.get("category"));
        derivedKeys.add(formValues.get("mtype") + "_" + formValues.get("dtype") + "_" + formValues.get("ptype"));
        derivedKeys.add(formValues.get("mtype") + "_" + formValues.get("dtype") + "_" + formValues.get("ptype") + "_" + formValues.get("category"));

        // retainAll changes the caller's list, so each caller passes a fresh list from sortedKeys.
        options.retainAll(derivedKeys);
        if (options.size() > 0) {
            return options.get(0);
        }

        return "default";
    }

    private boolean validateRequiredFields() {
        for (int i = 0; i < requiredFields.length(); i++) {
            try {
                String key = requiredFields.getString(i);
                String keyV = formValues.get(requiredFields.getString(i));
                // The submit, description and landmark entries, and built-up fields that
                // isFieldSkipped excuses, are never checked.
                if ("submit".equals(requiredFields.getString(i))) {
                    continue;
                }
                if ("description".equals(requiredFields.getString(i))) {
                    continue;
                }
                if ("landmark".equals(requiredFields.getString(i))) {
                    continue;
                }
                key = requiredFields.getString(i);
                String value = formValues.get(key);

                if (isFieldSkipped(key)) {
                    continue;
                }

                // A null or empty value stops the check at the first such field. If the field was
                // not rendered, indexOf gives -1 and getChildAt returns null, so nothing gets
                // focus but the result is still false.
                if (value == null || value.equals("")) {
                    Toast.makeText(getActivity(), "Please provide all details.", Toast.LENGTH_SHORT).show();
                    // The child position is the key's index among the fields rendered into the
                    // container.
                    int position = renderedFieldNames.indexOf(key);
                    View fieldView = propertyContainer.getChildAt(position);
                    if (fieldView != null) {
                        fieldView.requestFocus();
                        scrollToField(position);
                    }
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void scrollToField(int position) {
        // Scroll position is estimated at 50 pixels per field rather than measured; for example,
        // position 2 scrolls to 100.
        int scrollY = position * 50;
        scrollView.scrollTo(0, scrollY);
    }

    private boolean isFieldSkipped(String key) {
        // bhk and floorsize are excused while isbuilt is "off", but only if both names occur in
        // the required array, tested as substrings of its JSON text. ensureDefaultValues seeds
        // isbuilt whenever it is listed in that array.
        if (requiredFields.toString().contains("isbuilt")
                && requiredFields.toString().contains("bhk")
                && formValues.get("isbuilt").equals("off")
                && key.equals("bhk")) {
            return true;
        }

        if (requiredFields.toString().contains("isbuilt")
                && requiredFields.toString().contains("floorsize")
                && formValues.get("isbuilt").equals("off")
                && key.equals("floorsize")) {
            return true;
        }

        return false;
    }

    private void resetState() {

    }

    /**
     * Detaching and reattaching the fragment recreates its view, so the form is rebuilt for the
     * new isbuilt value, which changes the defaults and the hidden fields.
     */
    BroadcastReceiver builtUpChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getFragmentManager()
                    .beginTransaction()
                    .detach(PropertyDetailsFragment.this)
                    .attach(PropertyDetailsFragment.this)
                    .commit();
        }
    };
}
