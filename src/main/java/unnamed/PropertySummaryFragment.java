/*
 * Shows the summary step of the add-property flow. It resolves the same flow entry as the details
 * step, "flow" → "4" → the key chosen by pickFlowKey, and renders the fields listed under the
 * entry's third sorted key through FieldViewFactory, with readField supplying each field's
 * metadata. Both the Add button and the save menu item submit through the activity. An Otto
 * subscriber handles "scrollup;" messages by enabling the menu, adding a spacer once and attaching
 * a listener that keeps the scroll view at the bottom; onDestroyView detaches that listener.
 * loadData2 supplies propertyJson, formValues and the listener before refreshData renders.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.squareup.otto.Subscribe;

import in.oku.broex.AddPropertyActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertySummaryFragment extends BaseScreenFragment {
    View rootView;
    HashMap<String, String> formValues;
    private JSONObject propertyJson;
    LinearLayout fieldsContainer;
    ScrollView scrollView;
    boolean editMode = false;
    Button submitButton;
    /**
     * Created in loadData2. It fires on every layout pass while attached, so the view stays pinned
     * to the bottom until it is removed.
     */
    ViewTreeObserver.OnGlobalLayoutListener scrollToBottomListener;
    private LinearLayout footerLayout;
    /**
     * Makes sure the spacer is added at most once for each fragment instance.
     */
    private boolean footerAdded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.property_summary, container, false);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save item appears only after getMessage calls setHasOptionsMenu(true), and
        // submitForm turns it off again.
        inflater.inflate(R.menu.menu_property_summary, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here
        if (item.getItemId() == R.id.action_save) {
            submitForm();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initViews() {
        fieldsContainer = rootView.findViewById(R.id.summaryContainer);
        scrollView = rootView.findViewById(R.id.scroll);
        submitButton = rootView.findViewById(R.id.addButton);
        footerLayout = rootView.findViewById(R.id.footerLayout);
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void loadData2() {
        prepareArguments();

        propertyJson = ((AddPropertyActivity) getActivity()).loadDefaultJson();

        formValues = ((AddPropertyActivity) getActivity()).getFormData();

        editMode = ((AddPropertyActivity) getActivity()).editMode;

        scrollToBottomListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The scroll is posted so that it runs after the current layout pass, when the
                // full content height is known.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        };
    }

    @Override
    public void refreshData() {
        renderFields();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit the form
                submitForm();
            }
        });
        fieldsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getActivity(), view);
            }
        });
    }

    /**
     * Hides the keyboard and the menu, then submits the same way as the details step. Private
     * properties in edit mode go through submitPrivateProperty with the button, other edits
     * through submitProperty(false), and new listings through submitProperty(true).
     */
    private void submitForm() {
        KeyboardUtils.hideKeyboard(getContext(), rootView);
        setHasOptionsMenu(false);
        if (editMode) {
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

    @Override
    public void onDestroyView() {
        // The view is already detached here, so the window's observer is reached through the
        // activity's decor view.
        if (scrollView != null) {
            requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(scrollToBottomListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void renderFields() {
        // Clears the container first so that a second refresh does not duplicate the fields.
        fieldsContainer.removeAllViews();

        try {
            // Re-reads the form map from the activity, so values entered in the earlier step show
            // up here.
            formValues = ((AddPropertyActivity) getActivity()).getFormData();
            JSONObject details = propertyJson.getJSONObject("flow").getJSONObject("4");
            ArrayList<String> objectKeys = sortedKeys(details);
            String key = pickFlowKey(objectKeys);
            JSONObject flowData = details.getJSONObject(key);
            // Fields are listed under the third sorted key of the entry; for example, with keys
            // "1", "2" and "3" this is "3". An entry with fewer than three keys throws
            // IndexOutOfBoundsException, which the general catch handles, leaving the container
            // empty.
            JSONArray fieldList = flowData.getJSONArray(sortedKeys(flowData).get(2));

            HashMap<Integer, HashMap<String, String>> fieldIdToDataMap = new HashMap<>();
            for (int i = 0; i < fieldList.length(); i++) {
                String objectName = fieldList.getString(i);
                HashMap<String, String> fieldData = readField(objectName);
                // Unlike the details step, description is not skipped here, and a null from
                // readField simply leaves that field out.
                if (fieldData != null) {
                    fieldIdToDataMap.put(i, fieldData);
                    FieldViewFactory factory = new FieldViewFactory(getActivity(), fieldData, formValues);
                    LinearLayout view = factory.create();
                    fieldsContainer.addView(view);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same resolution as the details step. Each attribute except key and image comes from a
     * sub-object through pickFlowKey, and the method returns null when the field is hidden or a
     * lookup fails.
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
                    String optionValues = optionsObject.getJSONArray(pickFlowKey(sortedKeys(optionsObject))).toString();
                    data.put("options", optionValues);
                } else if (detailKeys.get(i).equals("hidden")) {
                    // If pickFlowKey picks a key other than "default", the field is hidden when
                    // any form value equals its listed value. For example, {"isbuilt":"off"} hides
                    // the field while isbuilt is "off".
                    JSONObject hiddenObject = objectDetails.getJSONObject("hidden");
                    String hiddenKey = pickFlowKey(sortedKeys(hiddenObject));
                    boolean isHidden = false;

                    if (!hiddenKey.equals("default") ) {
                        JSONObject hiddenValues = hiddenObject.getJSONObject(hiddenKey);
                        Iterator<String> keys = hiddenValues.keys();
                        while(keys.hasNext()) {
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
                    // Marks the field optional only when one of the listed flow keys matches the
                    // current selection.
                    JSONArray optionalWrap = objectDetails.getJSONArray("optional");
                    ArrayList<String> optionalActual = new ArrayList<>();
                    if (optionalWrap != null) {
                        for (int j =0; j < optionalWrap.length(); j++) {
                            optionalActual.add(optionalWrap.get(j).toString());
                        }
                    }
                    String optionalFlowKey = pickFlowKey(optionalActual).toString();
                    if (!optionalFlowKey.equals("default")) {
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
     * Sorted in natural String order, which decides both which key pickFlowKey returns first and
     * which key is "third" in renderFields.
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
     * Keeps only the options that equal one of nine keys built from mtype, dtype, ptype and
     * category, and returns the first one left, or "default". retainAll changes the caller's list.
     */
    public String pickFlowKey(ArrayList<String> allOptions) {
        ArrayList<String>derivedKeys = new ArrayList<>();
        derivedKeys.add(formValues.get("mtype"));
        derivedKeys.add(formValues.get("dtype"));
        derivedKeys.add(formValues.get("ptype"));
        derivedKeys.add(formValues.get("category"));

        derivedKeys.add(formValues.get("ptype") + "_" + formValues.get("category"));
        derivedKeys.add(formValues.get("dtype") + "_" + formValues.get("ptype"));
        derivedKeys.add(formValues.get("dtype") + "_" + formValues.get("ptype") + "_" + formValues.get("category"));
        derivedKeys.add(formValues.get("mtype") + "_" + formValues.get("dtype") + "_" + formValues.get("ptype"));
        derivedKeys.add(formValues.get("mtype") + "_" + formValues.get("dtype") + "_" + formValues.get("ptype") + "_" + formValues.get("category"));

        allOptions.retainAll(derivedKeys);
        if (allOptions.size() > 0) {
            return allOptions.get(0);
        }

        return "default";
    }

    private void prepareArguments() {

    }

    /**
     * Handles String events from the Otto bus. The first "scrollup;" message turns the menu on,
     * appends the spacer and attaches the bottom-scroll listener. Later ones get null from
     * createFooterLayout and remove the listener. "scrolldown;" messages change nothing.
     */
    @Subscribe
    public void getMessage(String from){
        if (from.contains("scrollup;")) {
            setHasOptionsMenu(true);
            LinearLayout footerLayout = createFooterLayout();
            if (footerLayout != null) {
                fieldsContainer.addView(footerLayout);
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollToBottomListener);
            } else {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(scrollToBottomListener);
            }
        } else if(from.contains("scrolldown;")) {
            // nothing to do on scroll down
        }
    }

    /**
     * Returns a new full-width, 150-pixel-tall empty layout on the first call and null on every
     * call after that.
     */
    private LinearLayout createFooterLayout() {
        if (footerAdded == false) {
            LinearLayout footerLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 150);
            footerLayout.setLayoutParams(params);
            footerAdded = true;

            return footerLayout;
        }
        return null;
    }
}
