/*
 * Drives one step of a property-entry form. The user picks a category from a spinner, a city from
 * a searchable list, and a project from suggestions, a typed name or a free address, and may add a
 * landmark. On submit the values go into the map shared through AddPropertyActivity, and
 * PropertyDetailsFragment is shown next. Project suggestions come from a local lookup when the
 * form city is among the cities saved in preferences; otherwise they come from a "/project/search"
 * request whose reply, in onResponse, refills the list the dialog adapter shows. onPause copies
 * the visible fields into a private snapshot, which onResume writes back after the shared values,
 * and a project held in either map is cleared on return so it must be picked again.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;

import in.oku.broex.AddPropertyActivity;
import in.oku.broex.BroexApp;
import in.oku.broex.R;
import in.oku.entity.ProjectEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network replies itself through ApiCallback, so requestProjectSearch passes this
 * fragment as the callback, and the reply is routed by its tag.
 */
public class PropertyLocationFragment extends BaseScreenFragment  implements ApiCallback {

    /**
     * Flow JSON from AddPropertyActivity.loadDefaultJson. loadCategories reads the category ids
     * and labels from it, so it must be set by initFormData before loadCategories runs.
     */
    private JSONObject flowConfig;
    /**
     * Comma-joined copy of the saved "city" preference, rebuilt by loadSavedCities. showCityDialog
     * tests a picked city against it with a substring match to decide customCity.
     */
    String defaultCities="";
    TextView cityView;
    Spinner categorySpinner;
    /**
     * Category ids in spinner order without the placeholder, so spinner position p maps to index
     * p-1 here.
     */
    private JSONArray categoryIds;
    /**
     * The "key" argument joined to the lower-cased category, for example "k" and "Plot" give
     * "k_plot". It is rebuilt on each spinner selection.
     */
    private String flowKey;
    /**
     * Lower-cased id of the selected category. It is written to "category" on submit and on pause,
     * and keeps its old value when the placeholder row is chosen.
     */
    private String categoryValue;
    TextView projectView;
    EditText landmarkInput;
    Button submitButton;
    /**
     * Set to true by initFormData. Together with the form city still equalling the whole saved
     * city string, it makes local project searches run without a city filter.
     */
    private boolean initialLoad;
    /**
     * True when the last city picked in showCityDialog is not found in defaultCities. It hides the
     * locality spinner in the project dialog and stops useTypedProject from overwriting the form
     * city.
     */
    private boolean customCity;
    /**
     * True when showProjectDialog found the form city in the saved list, so typing searches
     * locally; when false, typing sends a server request instead.
     */
    private boolean cityListed;
    /**
     * The list object the suggestion adapter is built over. After the adapter is created, it is
     * refilled in place with clear and add so that notifyDataSetChanged shows the new rows.
     */
    private ArrayList<ProjectEntity> projectSuggestions = new ArrayList<ProjectEntity>();
    private ProjectAdapter suggestionAdapter;
    /**
     * Spinner labels, with "--Select Category--" at index 0 ahead of one label per entry in
     * categoryIds.
     */
    List<String> categoryLabels;
    /**
     * Index into categoryIds of the category last restored by applyFormValues or
     * restoreSavedValues. It is not updated by user selection, so the spinner listener compares
     * picks against the restored category.
     */
    int selectedCategoryIndex = 0;
    private Dialog projectDialog;
    /**
     * City chosen in the project dialog's locality spinner. useTypedProject copies it into the
     * form city for listed cities.
     */
    private String selectedLocality;
    private ProjectEntity selectedProject;
    /**
     * Radio button reported as chosen in the address dialog. showAddressDialog resets it to null,
     * and the save handler reads it.
     */
    private RadioButton selectedRadio;
    /**
     * Map shared with AddPropertyActivity through getFormData. Values written here are what later
     * steps see.
     */
    private HashMap<String, String> formValues;
    /**
     * This fragment's own snapshot of the four visible fields. It is filled in onPause, replayed
     * in onResume and emptied on submit.
     */
    private HashMap<String, String> savedFormValues;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The inflated root is kept because initViews and refreshData look up every child view
        // through it.
        rootView = layoutInflater.inflate(R.layout.fragment_property_location, viewGroup, false);
        return rootView;
    }

    @Override
    public void initViews() {
        // Requires onCreateView to have run, since rootView is null before that.
        cityView = (TextView) rootView.findViewById(R.id.textproperty_city);
        categorySpinner = (Spinner) rootView.findViewById(R.id.spproperty_category);
        projectView = (TextView) rootView.findViewById(R.id.textproperty_project);
        landmarkInput = (EditText) rootView.findViewById(R.id.property_landmark);
        submitButton = (Button) rootView.findViewById(R.id.submit_basic);
    }

    @Override
    public void loadData2() {
        // Takes the shared form map before initFormData, which reads it again and seeds the city
        // from preferences.
        formValues = ((AddPropertyActivity) getActivity()).getFormData();
        // The snapshot is created only once, so values saved by onPause survive later calls to
        // this method.
        if (savedFormValues == null)
            savedFormValues = new HashMap<String, String>();
        initFormData();
    }

    @Override
    public void refreshData() {
        // Fills cityView with the whole saved city list. onResume's applyFormValues can replace
        // that text with the form's city.
        loadSavedCities();
        // Hides the keyboard after opening the project dialog, so the dialog is already built when
        // the keyboard closes.
        projectView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProjectDialog();
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });

        cityView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());
                showCityDialog();
            }
        });

        // Tapping empty form space hides the keyboard, because the form has no other dismiss
        // gesture.
        final LinearLayout form = (LinearLayout) rootView.findViewById(R.id.locationform);

        form.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });

        // Maps the spinner row to a category id and rebuilds flowKey. Picking a category other
        // than the restored one clears fields that belong to a category.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    KeyboardUtils.hideKeyboard(getContext(),view);
                    // Position 0 is the placeholder. getString(-1) then throws JSONException,
                    // which the catch below absorbs, so categoryValue and flowKey keep their
                    // previous values.
                    categoryValue = categoryIds.getString(position-1).toString().toLowerCase();
                    flowKey = getArguments().getString("key") + "_" + categoryValue;
                    // With the restored index 2, position 3 keeps the category fields, while any
                    // other position, including the placeholder, clears them.
                    if(position != selectedCategoryIndex+1) {
                        clearCategoryFields();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Copies the four visible values into the shared map only after validation passes, then
        // moves the activity to the next step and shows the details fragment.
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(validateForm()) {
                    formValues.put("landmark", landmarkInput.getText().toString());
                    formValues.put("project", projectView.getText().toString());
                    formValues.put("city",cityView.getText().toString());
                    formValues.put("category", categoryValue);
                    // Emptying the snapshot means a later return to this screen restores from the
                    // shared map alone.
                    savedFormValues.clear();
                    ((AddPropertyActivity) getActivity()).advanceStep();
                    ((AddPropertyActivity) getActivity()).onViewReady(null, null, new PropertyDetailsFragment());
                }
            }
        });

        // Needs flowConfig, which is loaded by initFormData through loadData2. If it is not
        // loaded, the chained lookups fail before the adapter is set.
        loadCategories();
        // Returns false so the spinner still handles the touch and opens its dropdown after the
        // keyboard is hidden.
        categorySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                KeyboardUtils.hideKeyboard(getActivity(),view);
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared values go in first and the private snapshot second, so the snapshot wins
        // where both hold a field.
        applyFormValues();
        restoreSavedValues();
        KeyboardUtils.hideKeyboard(getContext(),rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves what is on screen so that onResume can put it back. categoryValue may be null if
        // no real category was ever selected.
        savedFormValues.put("landmark", landmarkInput.getText().toString());
        savedFormValues.put("project", projectView.getText().toString());
        savedFormValues.put("city",cityView.getText().toString());
        savedFormValues.put("category", categoryValue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending project searches by the tag that requestProjectSearch uses, so no reply
        // reaches this fragment after it is destroyed.
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/project/search");
    }

    /**
     * Replays the onPause snapshot onto the views. The category and city are restored, the stored
     * project is dropped and its text cleared, and the landmark is restored.
     */
    private void restoreSavedValues() {
        if(!savedFormValues.isEmpty()) {
            if(savedFormValues.containsKey("category")) {
                try {
                    // Throws NullPointerException when loadCategories never built the labels, and
                    // the catch then skips setSelection.
                    categoryLabels.size();
                    // Finds the saved id in categoryIds. If there is no match,
                    // selectedCategoryIndex keeps its earlier value, 0 at first, which selects the
                    // first real category at spinner position 1.
                    for(int i=0; i<categoryIds.length(); i++) {
                        if(categoryIds.get(i).toString().equals(savedFormValues.get("category"))) {
                            selectedCategoryIndex = i;
                            break;
                        }
                    }
                    // The +1 skips the placeholder row, so index 0 in categoryIds is spinner
                    // position 1.
                    categorySpinner.setSelection(selectedCategoryIndex+1);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            if(savedFormValues.containsKey("city")) {
                // The city is also pushed back into the shared map, since onPause only changed the
                // snapshot.
                formValues.put("city", savedFormValues.get("city"));
                cityView.setText(savedFormValues.get("city"));
            }

            // The key is removed and the text blanked, so after returning the user must choose a
            // project again before validateForm passes.
            if(savedFormValues.containsKey("project")) {
                savedFormValues.remove("project");
                projectView.setText("");
            }

            if(savedFormValues.containsKey("landmark")) {
                landmarkInput.setText(savedFormValues.get("landmark"));
            }
        }
    }

    /**
     * Shows the shared map's category, city and landmark on the views, and drops any stored
     * project in the same way as restoreSavedValues.
     */
    private void applyFormValues() {
        if(formValues.containsKey("category")) {
            try {
                // Acts as the same guard as in restoreSavedValues: a null label list throws here
                // and skips the category selection.
                categoryLabels.size();
                for(int i=0; i < categoryIds.length(); i++) {
                    if(categoryIds.get(i).toString().equals(formValues.get("category"))) {
                        selectedCategoryIndex = i;
                        break;
                    }
                }
                categorySpinner.setSelection(selectedCategoryIndex+1);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(formValues.containsKey("city")) {
            cityView.setText(formValues.get("city"));
        }

        // Removing "project" from the shared map means a later step no longer sees the project
        // from an earlier submit.
        if(formValues.containsKey("project")) {
            formValues.remove("project");
            projectView.setText("");
        }

        if(formValues.containsKey("landmark")) {
            landmarkInput.setText(formValues.get("landmark"));
        }
    }

    /**
     * Removes the keys a previous category may have set in the shared map. Removing a key that is
     * absent does nothing.
     */
    private void clearCategoryFields() {
        String[] keys = { "plotsize", "bhk", "servantqtr", "submit", "price",
                "filthrudir", "floor", "parking", "lift", "powerbackup",
                "facing",
                "rate", "rateTemp",
                "roadsize", "vaastu", "furnishing",
                "description", "isbuilt",
                "leasetype",
                "tower",
                "floorsize", "hoteltype", "cheque", "roofrights",
                "price",
                "siteready", "readytomove"
        };

        for (String key : keys) {
            formValues.remove(key);
        }
    }
    /**
     * Builds the category spinner from flowConfig: "flow", then "3", then the "key" argument gives
     * an object whose array "1" holds the category ids. Each id's label is its "values" entry's
     * label.default.
     */
    private void loadCategories() {
        try {
            categoryLabels = new ArrayList<String>();
            JSONObject parentCategories = flowConfig.getJSONObject("flow")
                                                    .getJSONObject("3")
                                                    .getJSONObject(getArguments().getString("key"));
            // Kept as a field because the spinner listener and both restore methods map positions
            // and saved ids through it.
            categoryIds = parentCategories.getJSONArray("1");
            for(int i = 0; i<categoryIds.length(); i++) {
                categoryLabels.add(flowConfig.getJSONObject("values")
                                            .getJSONObject(categoryIds.getString(i))
                                            .getJSONObject("label")
                                            .getString("default"));
            }
            // Inserted after the loop so each label index is one more than its id index. For
            // example, ids [a, b] give labels [placeholder, La, Lb].
            categoryLabels.add(0, "--Select Category--");
            // The spinner itself is passed to DropdownAdapter along with the labels.
            DropdownAdapter spinnerArrayAdapter = new DropdownAdapter(getActivity(),
                                                                    R.layout.spinner_item,
                                                                    categoryLabels, categorySpinner);
            categorySpinner.setAdapter(spinnerArrayAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the flow JSON and the shared map, marks initialLoad, and seeds the form city with the
     * whole saved city string, for example "A,B" when preferences hold two cities.
     */
    private void initFormData() {
        try {
            flowConfig = ((AddPropertyActivity) getActivity()).loadDefaultJson();
            formValues = ((AddPropertyActivity) getActivity()).getFormData();

            initialLoad = true;
            // Overwrites any city already in the map, so the form starts with the full saved list
            // as its city until the user picks one.
            formValues.put("city",PrefDataHandler.getInstance().getPrefs().getString("city", ""));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a full-screen searchable list of city names. Picking one sets the form city, clears
     * the project and sets customCity.
     */
    private void showCityDialog() {

        final Dialog cityDialog = new Dialog(getContext(), R.style.FullScreenDialog);
        cityDialog.setContentView(R.layout.city_search);
        ListView resultsList = (ListView) cityDialog.findViewById(R.id.city_list);
        // City names come from BroexCityDao, not from the saved preference list.
        ArrayList<String> cityList = BroexCityDao.getCityNames(getContext());
        final ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(getContext(), R.layout.city_list_item, R.id.city_text, cityList);
        resultsList.setAdapter(cityAdapter);

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String city = adapterView.getAdapter().getItem(position).toString();
                formValues.put("city", city);
                cityView.setText(city);
                // A project belongs to a city, so changing the city clears the chosen project
                // text.
                projectView.setText("");
                // The substring test means "Pune" counts as listed when defaultCities is
                // "Pune,Delhi", which makes customCity false.
                if(defaultCities.contains(city.toString()))
                    customCity=false;
                else
                    customCity=true;
                KeyboardUtils.hideKeyboard(getActivity(),view);
                cityDialog.dismiss();
            }
        });

        LinearLayout searchAndClose = (LinearLayout) cityDialog.findViewById(R.id.close_city_dialog);
        searchAndClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getContext(),view);
                cityDialog.dismiss();
            }
        });

        EditText searchbox = (EditText) cityDialog.findViewById(R.id.search_query_text);
        searchbox.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the adapter's rows by the typed text as each character changes.
                cityAdapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) { }
        });

        cityDialog.show();
    }

    @Override
    public <T> void onStart(ApiResponse<T> response) {

    }

    /**
     * Handles only replies tagged "/project/search". On success it rebuilds projectSuggestions
     * from "resp" and refreshes the adapter; otherwise it shows the server's "err" text.
     */
    @Override
    public <T> void onResponse(ApiResponse<T> response) {
        try {
            JSONObject json = new JSONObject(response.getResponseBody());
            // The tag is the one passed by requestProjectSearch; replies with any other tag are
            // parsed but ignored.
            if("/project/search".equals(response.getTag())) {
                if(json.getString("status").equals("success")){
                    JSONObject obj;
                    // The list is refilled in place because suggestionAdapter was constructed over
                    // this same object in showProjectDialog.
                    projectSuggestions.clear();
                    JSONArray array = json.getJSONArray("resp");
                    for (int i = 0; i < array.length(); i++) {
                        obj = array.getJSONObject(i);
                        // Each row needs id, name, ptype and city. A missing field throws
                        // JSONException and ends the loop, leaving the rows read so far.
                        ProjectEntity entity = new ProjectEntity(obj.getInt("id"),obj.getString("name"),obj.getString("ptype"),obj.getString("city"));
                        projectSuggestions.add(entity);
                    }
                    // This assumes showProjectDialog has already created suggestionAdapter. Before
                    // that it is null.
                    suggestionAdapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(getActivity(),""+json.getString("err"),Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
            Toast.makeText(getContext(), getString(R.string.jsonError), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void setupListeners() {

    }

    /**
     * A failed search changes nothing, so the list keeps whatever it last showed.
     */
    @Override
    public <T> void onFailure(ApiResponse<T> response) {

    }

    /**
     * Builds the project picker: a search box, a suggestion list with an "Add New" footer, recent
     * searches, an optional locality spinner and a custom-entry panel. Each exit sets the project
     * text and related form keys, then dismisses.
     */
    private void showProjectDialog() {

        projectDialog = new Dialog(getContext(), R.style.FullScreenDialog);
        projectDialog.setContentView(R.layout.project_search);
        final LinearLayout selcitylayout = (LinearLayout) projectDialog.findViewById(R.id.select_city_layout);
        final LinearLayout customprojectentry = (LinearLayout) projectDialog.findViewById(R.id.custom_project_entry);
        final EditText typedproject = (EditText) projectDialog.findViewById(R.id.property_project);
        final TextView plalabeltext = (TextView) projectDialog.findViewById(R.id.project_label_text);
        final TextView cancellabel = (TextView) projectDialog.findViewById(R.id.cancel_label_text);
        LinearLayout plalyt = (LinearLayout) projectDialog.findViewById(R.id.project_list_alt_label);
        final ListView resultsList = (ListView) projectDialog.findViewById(R.id.project_list);

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer goes into the list before any adapter is set, and its text view later acts as
        // the "Add New" button that opens the address dialog with the typed text.
        View view = inflater.inflate(R.layout.add_button,null,false);
        resultsList.addFooterView(view);
        final ImageView closeButton = (ImageView) projectDialog.findViewById(R.id.close_project_dialog);
        LinearLayout searchAndClose = (LinearLayout) projectDialog.findViewById(R.id.search_bar_container);
        final EditText searchbox = (EditText) projectDialog.findViewById(R.id.search_query_text);
        TextView textView = (TextView) view.findViewById(R.id.add_button_txt);
        // Passes the current search text to showAddressDialog so the address field starts with
        // what was typed.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getContext(),view);
                projectDialog.dismiss();
                showAddressDialog(searchbox.getText().toString());
            }
        });
        // Reads the saved comma-separated city list. The locality spinner, the listed-city test
        // and the search watcher all use it.
        String cities = PrefDataHandler.getInstance().getPrefs().getString("city", "");

        Spinner select_city_spinner =(Spinner) projectDialog.findViewById(R.id.select_city_spinner);
        // Only cities picked from the saved list offer a locality spinner. Its choice is stored in
        // selectedLocality for useTypedProject.
        if(!customCity) {
            select_city_spinner.setVisibility(View.VISIBLE);
            ArrayList<String> citylist = AppUtils.splitCommaList(cities);
            final ArrayAdapter<String> citysearchAdapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item,citylist);
            citysearchAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            select_city_spinner.setAdapter(citysearchAdapter);
            select_city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String item = parent.getItemAtPosition(position).toString();
                    selectedLocality = item;
                }
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }else{
            select_city_spinner.setVisibility(View.GONE);
        }

        // Swaps the city section for the free-text project panel.
        plalabeltext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selcitylayout.setVisibility(LinearLayout.GONE);
                customprojectentry.setVisibility(LinearLayout.VISIBLE);
            }
        });

        // Both this label and the alternate layout below commit the typed project through
        // useTypedProject.
        cancellabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                useTypedProject(typedproject, projectDialog);
            }
        });

        plalyt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                useTypedProject(typedproject, projectDialog);
            }
        });
        // The hint example depends on whether "mtype" is "residential". A missing map or key falls
        // to the second hint.
        if(formValues!=null && formValues.containsKey("mtype") && formValues.get("mtype").equals("residential")){
            typedproject.setHint("Eg: \n    Era Divine Court \n    Sector 68 \n    Sohna Road");
        }else{
            typedproject.setHint("Eg: \n    Spaze Business Park \n    Sector 49 \n    Sohna Road ");
        }
        // cities outside the saved list are searched on the server
        ArrayList<String> cityList = AppUtils.splitCommaList(cities);
        // With saved cities "A,B": a form city of "A,B" searches all cities, "A" searches only A,
        // and "C" goes to the server.
        if(cities.equalsIgnoreCase(formValues.get("city")) || cityList.contains(formValues.get("city"))) {
            cityListed = true;
            // With initialLoad set and the form city still the whole saved string, the local
            // search gets a null city, which searchProjects turns into an all-city lookup.
            if(initialLoad) {
                if(cities.equalsIgnoreCase(formValues.get("city"))) {
                    projectSuggestions = searchProjects(getContext(),formValues.get("ptype"), null , "", 0);
                }else {
                    projectSuggestions = searchProjects(getContext(), formValues.get("ptype"), formValues.get("city"), "", 0);
                }
            } else{
                projectSuggestions = searchProjects(getContext(), formValues.get("ptype"), formValues.get("city"), "", 0);
            }
            // A new adapter is built over the list just returned, so later in-place edits to
            // projectSuggestions are shown by it.
            suggestionAdapter = new ProjectAdapter(getContext(), projectSuggestions);
            resultsList.setAdapter(suggestionAdapter);
        }else{
            cityListed = false;
            projectSuggestions = new ArrayList<ProjectEntity>();
            // The adapter is created before the request so onResponse has a target for
            // notifyDataSetChanged.
            suggestionAdapter = new ProjectAdapter(getContext(), projectSuggestions);
            resultsList.setAdapter(suggestionAdapter);
            requestProjectSearch("");
        }

        // Picking a suggestion replaces both the project and the city with the project's own
        // values and stores its id in "project_id".
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                selectedProject = (ProjectEntity) adapterView.getAdapter().getItem(position);
                projectView.setText(selectedProject.getProjectName());
                // Using the project's city keeps cityView consistent with the chosen project, even
                // if the user had picked another city.
                cityView.setText(selectedProject.getCity());
                formValues.put("city", selectedProject.getCity());
                formValues.put("project_id", String.valueOf(selectedProject.getId()));
                KeyboardUtils.hideKeyboard(getContext(),view);
                projectDialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getContext(),view);
                projectDialog.dismiss();
            }
        });

        searchAndClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getContext(),view);
                projectDialog.dismiss();
            }
        });

        // Tapping the search box hides the recent-searches section, which then stays hidden while
        // the dialog is open.
        View.OnClickListener recentsViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout recentsLayout = (LinearLayout) projectDialog.findViewById(R.id.recents);
                recentsLayout.setVisibility(View.GONE);
            }
        };
        searchbox.setOnClickListener(recentsViewClickListener);

        // Re-runs the search on every change, either locally or on the server, and updates the
        // "Add New" footer label after each edit.
        searchbox.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the same list the adapter holds, so old rows disappear even while a
                // server reply is still pending.
                projectSuggestions.clear();
                String projName = s.toString();
                if(cityListed) {
                    // Spaces become "%" before the local search, so "sector 49" is sent as
                    // "sector%49".
                    projName = projName.replaceAll(" ", "%");
                    if(initialLoad && cities.equalsIgnoreCase(formValues.get("city"))) {
                        projectSuggestions.addAll(searchProjects(getContext(),formValues.get("ptype"),null, projName, 0));
                    } else {
                        projectSuggestions.addAll(searchProjects(getContext(),formValues.get("ptype"),formValues.get("city"), projName, 0));
                    }
                } else {
                    // Server results arrive later in onResponse; the notify below only shows
                    // the cleared list until then.
                    requestProjectSearch(projName);
                }
                // For the server path this shows the emptied list; onResponse fills it later.
                suggestionAdapter.notifyDataSetChanged();
            }

            public void afterTextChanged(Editable editable) {
                // When the map holds "current_flow", the footer is left as it is. Otherwise it is
                // hidden for empty text and labelled with the typed text.
                if(!formValues.containsKey("current_flow")) {
                    if (editable.toString().isEmpty()) {
                        textView.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                    }
                    textView.setText("Add New  " + "'" + " " + editable.toString() + " ' ");
                }
            }
        });

        // Only when initialLoad is false does add_button_txt take a handler that saves the search
        // text directly as a custom project with "project_id" 0, replacing any earlier listener on
        // that view.
        if(!initialLoad) {
            TextView addButton = (TextView) projectDialog.findViewById(R.id.add_button_txt);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String customProjectName = searchbox.getText().toString();
                    if(customProjectName.length()==0){
                        if(getContext()!=null)
                            Toast.makeText(getContext(), "Project cannot be left blank", Toast.LENGTH_SHORT).show();
                    } else {
                        projectView.setText(customProjectName);
                        formValues.put("project_id", String.valueOf(0));
                        formValues.put("custom_project",customProjectName);
                        KeyboardUtils.hideKeyboard(getContext(),view);
                        projectDialog.dismiss();
                    }
                }
            });
        }
        projectDialog.show();

        addRecentLocations((LinearLayout) projectDialog.findViewById(R.id.recents_container));
    }

    /**
     * Adds one 40dp row and a 1dp divider per recent search to the dialog, or hides the recents
     * section when there are none. Tapping a row sets the city and project from its text.
     */
    private void addRecentLocations(LinearLayout containerToAddTo) {
        RecentSearchStore searchStore = new RecentSearchStore(getContext());
        // The true argument is passed straight to the store. The queue it returns is drained by
        // poll below.
        Queue<String> recentLocations = searchStore.getRecentSearches(true);
        try {
            // Needs projectDialog to be shown already, since the section to hide is looked up in
            // it.
            if (recentLocations==null || recentLocations.isEmpty()) {
                LinearLayout recentsLayout = (LinearLayout) projectDialog.findViewById(R.id.recents);
                recentsLayout.setVisibility(View.GONE);
            } else {
                try {
                    // poll removes each entry, so the loop ends once every recent search has been
                    // added.
                    while (!recentLocations.isEmpty()) {
                        //adding divider strip between two items in list dynamically.
                        LinearLayout.LayoutParams recentViewDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PropertyUtils.dpToPx(getContext(),1));
                        View recentViewDividerStrip = new View(getActivity());
                        recentViewDividerStrip.setLayoutParams(recentViewDividerParams);
                        recentViewDividerStrip.setBackgroundColor(getResources().getColor(R.color.dark_grey_strip));

                        LinearLayout.LayoutParams recentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,PropertyUtils.dpToPx(getContext(),40));
                        final TextView recentView = new TextView(getActivity());
                        recentView.setLayoutParams(recentViewLayoutParams);

                        recentView.setPadding(5, 5, 5, 5);
                        recentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        // The first queued entry becomes the topmost row, since rows are added to
                        // the end of the container.
                        String item = recentLocations.poll().toString();
                        recentView.setText(item);

                        recentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String recentLocation = recentView.getText().toString();
                                // An entry "Pune -- Sector 5" splits into city "Pune" and project
                                // "Sector 5", and both are trimmed before use.
                                String[] recentLocationSplitted = recentLocation.split(" -- ");
                                if (recentLocationSplitted.length > 0) {
                                    if(recentLocationSplitted[0]!=null && recentLocationSplitted[1]!=null) {
                                        formValues.put("city", recentLocationSplitted[0].toString().trim());
                                        cityView.setText(recentLocationSplitted[0].toString().trim());
                                        projectView.setText(recentLocationSplitted[1].toString().trim());
                                    }
                                    KeyboardUtils.hideKeyboard(getContext(),view);
                                    projectDialog.dismiss();
                                }
                            }
                        });
                        containerToAddTo.addView(recentView);
                        containerToAddTo.addView(recentViewDividerStrip);
                    }
                } catch(Resources.NotFoundException nfe) {
                    nfe.printStackTrace();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds defaultCities from the saved "city" preference and shows it in cityView.
     */
    private void loadSavedCities() {
        cityView.setText("");
        defaultCities="";
        // split drops trailing empty parts, so "A,B," rejoins as "A,B", and an empty preference
        // gives a single empty part and so an empty string.
        String saved[]= PrefDataHandler.getInstance().getPrefs().getString("city", "").split(",");
        for(int i=0;i<saved.length;i++) {
            defaultCities=defaultCities+saved[i]+(i==saved.length-1?"":",");
        }
        cityView.setText(defaultCities);
    }

    /**
     * Commits a project name typed into the multi-line field. An empty field only shows a toast
     * and leaves the dialog open.
     */
    private void useTypedProject(EditText typedproject, Dialog projectDialog) {
        String customProjectName = typedproject.getText().toString();
        if (customProjectName.length() == 0) {
            if (getContext() != null)
                Toast.makeText(getContext(), "Project cannot be left blank", Toast.LENGTH_SHORT).show();
        } else {
            // The hint and input span several lines, so line breaks become spaces to keep the
            // project on one line.
            customProjectName = customProjectName.replaceAll("\r", " ").replaceAll("\n", " ");
            projectView.setText(customProjectName);
            // "project_id" 0 marks a name with no known project, and "not_approved" is set to "1"
            // alongside it.
            formValues.put("project_id", String.valueOf(0));
            formValues.put("not_approved", "1");
            // Only for a city from the saved list is the form city replaced with the locality
            // chosen in the dialog.
            if (!customCity)
                formValues.put("city", selectedLocality);
            KeyboardUtils.hideKeyboard(getContext(),typedproject);
            projectDialog.dismiss();
        }
    }

    /**
     * A null city searches every city, and any other value limits the local search to that city.
     * Both paths start from the skip offset given.
     */
    private ArrayList<ProjectEntity> searchProjects(Context context,String ptype, String city, String projName, int skip) {
        ArrayList<ProjectEntity> searchResults;
        if(city!=null) {
            searchResults = CityDataCleaner.searchProjectsInCity(context, ptype, city, projName, skip);
        } else {
            searchResults = CityDataCleaner.searchProjects(context, ptype, projName, skip);
        }
        return searchResults;
    }

    /**
     * Sends an immediate project search for the city shown in cityView, the form's ptype and the
     * typed name from offset 0. The reply arrives in onResponse.
     */
    private void requestProjectSearch(String projectNameSearchQuery) {
        // The auth parameters from BroexApp form the base body, and the search fields are added to
        // that object.
        JSONObject body = BroexApp.getAuthParams();
        try {
            body.put("city", cityView.getText().toString());
            body.put("ptype", formValues.get("ptype"));
            // skip is sent as the string "0", so each request fetches from the first result.
            body.put("skip", String.valueOf(0));
            body.put("project_name", projectNameSearchQuery);
            // The tag equals the path so onResponse and onDestroy can match this request.
            new ApiRequestSender(getContext()) .sendRequest("/project/search", body, null, "/project/search", Request.Priority.IMMEDIATE, "default", this);
        } catch(Exception exception) {
            exception.printStackTrace();
            ErrorReporter.logException(exception);
            Toast.makeText(getContext(), getString(R.string.err101), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the category, then the city, then the project, showing a toast for the first empty
     * one and returning false. It returns true only when all three are set.
     */
    private boolean validateForm() {
        if ("--Select Category--".equals(categorySpinner.getSelectedItem().toString())) {
            Toast.makeText(getActivity(), "Please select category.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(cityView.getText().toString())) {
            Toast.makeText(getActivity(), "Please select any city.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(projectView.getText().toString())) {
            Toast.makeText(getActivity(), "Please select project location.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Opens a full-screen form for a free address and a city chosen from radio buttons. Saving
     * sets the city and project text and puts the activity into submitting mode.
     */
    private void showAddressDialog(String prefilledQuery) {

        final Dialog addressDialog = new Dialog(getContext(), R.style.FullScreenDialog);
        addressDialog.setContentView(R.layout.address_view_dialog);
        final EditText addressInput = (EditText) addressDialog.findViewById(R.id.location_address);
        // Resets the choice so that a radio picked in an earlier dialog is not reused.
        setSelectedRadio(null);

        LinearLayout addressView = (LinearLayout) addressDialog.findViewById(R.id.address_view_holder);
        addressView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });

        // Puts the cursor after the prefilled text so the user can keep typing.
        if(!TextUtils.isEmpty(prefilledQuery)) {
            addressInput.setText(prefilledQuery);
            addressInput.setSelection(prefilledQuery.length());
        }

        final GridView resultsList = (GridView) addressDialog.findViewById(R.id.address_city_grid);
        final Button addressSaveButton = (Button) addressDialog.findViewById(R.id.address_selected_save);
        LinearLayout searchAndClose = (LinearLayout) addressDialog.findViewById(R.id.close_address_dialog);

        searchAndClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getActivity());
                addressDialog.dismiss();
            }
        });

        // The radio grid lists the saved preference cities, one button per comma-separated entry.
        String city[]= PrefDataHandler.getInstance().getPrefs().getString("city", "").split(",");

        // Receives this fragment, whose getSelectedRadio is read by the save handler below.
        RadioListAdapter radioAdapter = new RadioListAdapter(getActivity(), city, this);
        resultsList.setAdapter(radioAdapter);

        // A null selected radio makes getText throw, and the catch turns that into the same
        // "Please select city" toast.
        addressSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An address is required before the city is checked.
                    if (TextUtils.isEmpty(addressInput.getText().toString())) {
                        Toast.makeText(getActivity(), "Please enter address", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(getSelectedRadio().getText().toString())) {
                        Toast.makeText(getActivity(), "Please select city", Toast.LENGTH_SHORT).show();
                    } else {
                        KeyboardUtils.hideKeyboard(getActivity());
                        addressDialog.dismiss();
                        // The radio's text becomes the form city, and the typed address takes the
                        // place of the project text.
                        formValues.put("city", getSelectedRadio().getText().toString());
                        cityView.setText(getSelectedRadio().getText().toString());
                        projectView.setText(addressInput.getText().toString());
                        ((AddPropertyActivity) getActivity()).setSubmitting(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Please select city", Toast.LENGTH_SHORT).show();
                }
            }
        });

        addressDialog.show();
    }

    /**
     * Returns the radio button last set through setSelectedRadio, or null after showAddressDialog
     * resets it.
     */
    public RadioButton getSelectedRadio() {                   //GETTER SETTER FOR SELECTED RADIO FOR ADDRESS
        return selectedRadio;
    }

    /**
     * Stores the chosen radio button that the address dialog's save handler reads.
     */
    public void setSelectedRadio(RadioButton selectedRadio) {
        this.selectedRadio = selectedRadio;
    }
}
