/*
 * Lets the user edit their profile: name, company, email, up to five operating cities, a list of
 * areas of operation, and a profile photo. Stored preferences fill the form when the view is
 * built. A modal city picker and a separate search screen (request code 32) change the cities and
 * areas in memory. Save validates the form, posts it to the edit-profile endpoint, and writes the
 * values back to preferences only when the server reports success. A camera or gallery pick goes
 * through a 200x200 crop, then the cropped image is uploaded and cached locally. The `projects`
 * list and `selectedCityNames` are shared by the picker, the save path and the summary labels.
 */
package unnamed;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import com.android.volley.Request;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.oku.events.ProfileImageEvent;
import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.broex.BroexApp;
import in.oku.broex.SearchAreaActivity;
import in.oku.entity.CityEntity;
import in.oku.entity.CityMasterEntity;
import in.oku.entity.ProjectEntity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the photo-upload layout, the add-area button and the "more areas" label
 * through the shared `onClick` switch at the end of the class.
 */
public class AreaOfOperationFragment extends BaseFragment implements View.OnClickListener{
    private ProgressBar progressBar;
    private  OkuRoundNetworkImage profileImage;
    /**
     * Holds the camera output URI set in `showPhotoChooser`; `onActivityResult` reads it for
     * request code 30 because the camera result intent is not used to locate the photo.
     */
    private Uri cameraImageUri;
    /**
     * Request codes for the photo flow; camera uses the literal 30 and area search uses 32, so
     * these values must stay distinct from those.
     */
    private final int galleryRequestCode =2;
    private final int cropRequestCode=3;
    /**
     * Areas of operation being edited. It is replaced whenever the search screen returns or stored
     * JSON is loaded, pruned by the picker's reset button, and serialized on a successful save.
     */
    ArrayList<ProjectEntity> projects=new ArrayList<>();
    private TextView areaText;
    private TextView cityText;
    /**
     * Comma-joined city names currently chosen, such as "Pune,Goa". The picker splits it back into
     * entities, and it is required for save.
     */
    private String selectedCityNames;
    private EditText nameInput;
    private EditText companyInput;
    private EditText emailInput;
    private LoadingDialog loadingDialog;
    private TextView areaMoreText;
    /**
     * Kept as a field only so the popup created for the "more areas" label has an owner; each
     * click creates a new window.
     */
    private PopupWindow popupWindow;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_edit_profile, container, false);

        // Reads every form value from preferences with "" as the default, so a first run shows an
        // empty form rather than failing.
        selectedCityNames = PrefDataHandler.getInstance().getPrefs().getString("city","");
        String name = PrefDataHandler.getInstance().getPrefs().getString("user_name","");
        String company = PrefDataHandler.getInstance().getPrefs().getString("company","");
        String email = PrefDataHandler.getInstance().getPrefs().getString("email","");

        nameInput=v.findViewById(R.id.name);
        companyInput=v.findViewById(R.id.company);
        emailInput=v.findViewById(R.id.email);
        areaText =v.findViewById(R.id.area);
        cityText=v.findViewById(R.id.city);
        areaMoreText=v.findViewById(R.id.area_more);
        nameInput.setText(name);
        // Places the cursor after the prefilled name so typing appends to it.
        nameInput.setSelection(nameInput.getText().toString().length());
        companyInput.setText(company);
        emailInput.setText(email);
        loadingDialog = new LoadingDialog(getContext());

        if(!TextUtils.isEmpty(selectedCityNames)){
            cityText.setText(selectedCityNames);
        }
        // An empty stored string leaves `projects` as the empty list created at field
        // initialisation.
        loadAreaOfOperations(PrefDataHandler.getInstance().getPrefs().getString("areaOfOperations",""));
        LinearLayout cityLayout=  v.findViewById(R.id.cityLayout);
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the city row while the picker is open so a second tap cannot stack
                // dialogs; the picker's dismiss listener re-enables it.
                view.setEnabled(false);
                showCityPicker(view);
            }
        });
        v.findViewById(R.id.addArea).setOnClickListener(this);

        profileImage=v.findViewById(R.id.profile_image);
        progressBar=v.findViewById(R.id.media_progress);
        Button saveBtn =v.findViewById(R.id.save);
        // Save goes through `areaClickListener`, which checks areas and email before `saveProfile`
        // checks name and city.
        saveBtn.setOnClickListener(areaClickListener);
        Button cancelButton =v.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putString("source","profile");
                FirebaseAnalytics.getInstance(getActivity()).logEvent("edit_profile_cancel", b);

                getActivity().onBackPressed();
            }
        });
        // Shows the locally cached profile bitmap so the photo appears without a network call.
        profileImage.setLocalImageBitmap(AppUtils.loadProfileBitmap(getActivity()));
        LinearLayout addProfilePhotoLayout=v.findViewById(R.id.layout_photo_upload);
        addProfilePhotoLayout.setOnClickListener(this);

        // Registers this fragment on the app event bus when the view is created.
        BroexApp.eventBus.register(this);
        return v;
    }

    /**
     * Parses a JSON array of `ProjectEntity` into `projects` and refreshes the labels; empty input
     * leaves the current list and labels untouched.
     */
    private void loadAreaOfOperations(String aoo){
        if(!TextUtils.isEmpty(aoo)) {
            // An anonymous `TypeToken` subclass preserves the generic element type so Gson builds
            // `ProjectEntity` objects instead of maps.
            Type listType = new TypeToken<ArrayList<ProjectEntity>>() {
            }.getType();
            projects = new Gson().fromJson(aoo, listType);
            updateAreaText();
        }
    }
    /**
     * Shows only the first area name inline and summarizes the rest. For example, with 3 projects
     * the main label shows project 0 and the "more" label is filled with the count 2.
     */
    private void updateAreaText(){
        if(!projects.isEmpty()) {
           areaText.setText(projects.get(0).getProjectName());
           if(projects.size()>1){
               areaMoreText.setVisibility(View.VISIBLE);
               areaMoreText.setText(String.format(getString(R.string.areas_more),""+(projects.size()-1)));
               areaMoreText.setPaintFlags(areaMoreText.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
               // The list itself is stored as the view tag; the `area_more` click case reads it
               // back from the tag to build the popup.
               areaMoreText.setTag(projects);
               areaMoreText.setOnClickListener(this);
           }else{
               areaMoreText.setVisibility(View.GONE);
           }
        }else{
            areaText.setText("");
            areaMoreText.setVisibility(View.GONE);
        }
    }
    /**
     * Validates name and city, then posts the profile. Email and a non-empty area list are already
     * checked by the caller, so only these two produce the "Please provide" message here.
     */
    private void saveProfile() {

        final String name=nameInput.getText().toString();
        final String email=emailInput.getText().toString();
        final String company=companyInput.getText().toString();
        // With both fields missing, the message becomes "Please provide name and city"; the
        // leading spaces in the error strings supply the word gaps.
        StringBuffer noEmptyNames=new StringBuffer("Please provide");
        ArrayList<String> errors=new ArrayList<>();
        if(TextUtils.isEmpty(name)){
            errors.add(" name");
        }
        if(TextUtils.isEmpty(selectedCityNames)){
            errors.add(" city");
        }
        if(errors.isEmpty()){
            // Starts from the app's auth parameters, so the profile fields are added to the same
            // object the API expects for identification.
            JSONObject json = BroexApp.getAuthParams();
            try {
                json.put("name",name);
                json.put("city",selectedCityNames);
                json.put("company",company);
                json.put("email",email);

                JSONArray projectData = new JSONArray();

                // Only project ids are sent. For example, projects with ids 7 and 9 give the array
                // [7,9].
                for(int i = 0; i< projects.size(); i++){
                    projectData.put(i, projects.get(i).getId());
                }

				// The array is sent as its string form, not as a nested JSON array.
				json.put("selectedProjects", projectData.toString());
                new ApiRequestSender(getContext()).sendRequest("/v1/user/editProfile", json, null, "/v1/user/editProfile", Request.Priority.HIGH, "default", new ApiCallback() {
                    @Override
                    public <T> void onStart(ApiResponse<T> response) {
                        // The loading dialog shown here is hidden in both `onResponse` and
                        // `onFailure`, so every request outcome clears it.
                        loadingDialog.show();
                    }

                    @Override
                    public <T> void onResponse(ApiResponse<T> response) {
                        try {
                            JSONObject json = new JSONObject(response.getResponseBody());
                            // Captured before any preference is overwritten so the old and new
                            // city sets can be compared below.
                            String oldCityName = PrefDataHandler.getInstance().getPrefs().getString("city","");
                            // The network check runs when the response arrives. If it reports no
                            // connection, nothing is saved and the screen stays open with an
                            // offline message.
                            if(AppUtils.isNetworkAvailable(getActivity())){
                                if (json.getString("status").equals("success")) {
                                    PrefDataHandler.getInstance().getEditor().putString("user_name", name).commit();
									PrefDataHandler.getInstance().getEditor().putString("city", selectedCityNames).commit();
									PrefDataHandler.getInstance().getEditor().putString("company", company).commit();
									PrefDataHandler.getInstance().getEditor().putString("email", email).commit();
									PrefDataHandler.getInstance().getEditor().commit();

									// City changes drive local data updates. For example, old
									// "A,B" and new "B,C" give common [B]; A's projects and
									// version are deleted and C is synced, while B is left alone.
									if (!oldCityName.equals(selectedCityNames)) {
										resetSubAreaFilter();
										ArrayList<String> oldCities = AppUtils.splitCommaList(oldCityName);
										ArrayList<String> newCities = AppUtils.splitCommaList(selectedCityNames);

										// Common cities are computed from a copy, so removing them
										// from both lists leaves only the dropped cities and the
										// added ones.
										ArrayList<String> commonCities = new ArrayList<>();
										commonCities.addAll(oldCities);
										commonCities.retainAll(newCities);

										oldCities.removeAll(commonCities);
										newCities.removeAll(commonCities);

										for (String city : oldCities) {
											CityDataCleaner.deleteProjectsByCity(getActivity(), city);
											ProjectVersionStore.deleteProjectVersion(getActivity(), city);
										}
										for (String city : newCities) {
											AppUtils.syncCityProjects(getActivity(), city);
										}
									}

									// The area list is persisted only on success, so a failed save
									// keeps the previously stored areas.
									String aooJson = new Gson().toJson(projects).toString();
									PrefDataHandler.getInstance().getEditor().putString("areaOfOperations", aooJson).commit();

								}  else {
									if (getActivity() != null) {
										Toast.makeText(getActivity(), json.getString("resp"), Toast.LENGTH_SHORT).show();
									}
								}
								// Leaves the screen after both success and a server-reported
								// failure; only the offline branch keeps the user on the form.
								getActivity().onBackPressed();
                            }else{
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.offline_message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                            // Any parse or processing error still falls through to hiding the
                            // loading dialog below.
                            Toast.makeText(getContext(),getString(R.string.try_again_error_message),Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.hide();
                    }

                    @Override
                    public <T> void onFailure(ApiResponse<T> response) {
                        // On transport failure only the dialog is hidden; no message is shown and
                        // the form keeps its values.
                        loadingDialog.hide();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getContext(),R.string.api_errro,Toast.LENGTH_SHORT).show();
                ErrorReporter.logException(e);
            }

        }else{
            if (getActivity() != null) {
                if(errors.size()==1){
                    // Only two fields are validated, so `errors` holds one or two entries and
                    // these two branches cover every case.
                    Toast.makeText(getActivity(), noEmptyNames.append(errors.get(0)), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), noEmptyNames.append(errors.get(0)).append(" and").append(errors.get(1)), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

	/**
	 * When a filter is marked applied, replaces the stored filter with one that keeps its property
	 * and category arrays but has an empty `subArea`. This runs because sub-areas belong to cities
	 * that may have just changed.
	 */
	private void resetSubAreaFilter(){
		// A missing flag counts as applied. If the stored filter is empty or lacks either array,
		// the `JSONException` is caught and the stored filter is left unchanged.
		if (PrefDataHandler.getInstance().getPrefs().getBoolean("isFilterApply", true)) {
			String filterJSON = PrefDataHandler.getInstance().getPrefs().getString("filter", "");
			try {
				JSONObject originalFilter = new JSONObject(filterJSON);

				JSONObject modifiedFilter = new JSONObject();
				modifiedFilter.put("property", originalFilter.getJSONArray("property"));
				modifiedFilter.put("category", originalFilter.getJSONArray("category"));
				modifiedFilter.put("subArea", new JSONObject());

				PrefDataHandler.getInstance().getEditor().putString("filter", modifiedFilter.toString()).commit();
				PrefDataHandler.getInstance().getEditor().putBoolean("isFilterApply", true).commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Gate in front of `saveProfile`: at least one area of operation is required, and the email
     * must match the platform email pattern.
     */
    private View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows a blocking alert and logs a zero-areas analytics event instead of saving.
            if(projects.isEmpty()){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Please add at least one Area of Operation");
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();

                Bundle b = new Bundle();
                b.putString("source","profile");
                FirebaseAnalytics.getInstance(getActivity()).logEvent("aoo_zero_error", b);

            }else{
                Bundle b = new Bundle();
                b.putString("source","profile");
                FirebaseAnalytics.getInstance(getActivity()).logEvent("edit_profile_save", b);
                
                String name =nameInput.getText().toString();
                String email =emailInput.getText().toString();
                String company =companyInput.getText().toString();
                // `isValidEmail` returns false for an empty string, so a blank email also blocks
                // saving.
                if (!isValidEmail(email)) {
                    Toast.makeText(BroexApp.getAppContext(), "Please check Email ID", Toast.LENGTH_SHORT).show();
                }else{
                    saveProfile();
                }

            }
        }
    };
//===== CITY PICKER ============================


    CityListAdapter cityAdapter;
    ExpandableListView cityList;
    ArrayList<CityEntity> availableCities=new ArrayList<>();
    ArrayList<CityMasterEntity> cityGroups=new ArrayList<>();
    /**
     * Working selection inside the picker. It is rebuilt from `selectedCityNames` each time the
     * picker opens or the add-area button is used, so unapplied picker edits do not carry over to
     * the next opening.
     */
    private ArrayList<CityEntity> selectedCities =new ArrayList<>();
    int selectedGroup =0;

    /**
     * Opens a dialog with two fixed groups, chosen cities and available cities or sub-areas. Child
     * taps move entries between the groups, and the two footer buttons write the result back to
     * the form. `view` is the city row that was disabled on tap.
     */
    private void showCityPicker(final View view) {
        selectedCities =new ArrayList<>();
        resetPicker();

        // Entities rebuilt from names carry only the name, null for the second value, and true for
        // the third. Picker logic compares these with entities loaded from the DAOs.
        if(!TextUtils.isEmpty(selectedCityNames)){
            String[] preCities = selectedCityNames.split(",");
            for (int i = 0; i < preCities.length; i++) {
                CityEntity entity = new CityEntity(preCities[i],null, true);
                selectedCities.add(entity);
            }
        }
        final Dialog dialog = new Dialog(getActivity(), R.style.CardDialog);
        dialog.setContentView(R.layout.fragment_city_selector_new);

        final EditText searchInput =dialog.findViewById(R.id.search_input);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The adapter filters both groups by the typed text, and the groups are
                // re-expanded because the list is rebuilt.
                cityAdapter.filterCities(charSequence.toString());
                expandAllGroups();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        cityList=dialog.findViewById(R.id.city_list);

        // Must run before the adapter is created, because the adapter receives the same
        // `cityGroups` list whose groups hold `selectedCities` and `availableCities`.
        buildCityGroups(selectedCities);

        cityAdapter = new CityListAdapter(getActivity(), cityGroups);
        cityList.setAdapter(cityAdapter);
        expandAllGroups();
        // Consuming group clicks keeps both groups permanently expanded.
        cityList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Return true to disable collapsing groups on click
                return true;
            }
        });
        final Bundle b = new Bundle();
        b.putString("source","profile");
        cityList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                KeyboardUtils.hideKeyboard(getActivity(),searchInput);
                String groupName = cityAdapter.getGroupEntity(groupPosition).getHeader();
                CityEntity selectedCity = cityAdapter.getChildEntity(groupPosition, childPosition);

                // The action depends on which group header was tapped, so these literals must
                // match the headers created in `buildCityGroups`.
                if(groupName.equalsIgnoreCase("Cities You Operate In")){
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("city_remove", b);

                    // Moves the entity back to the available group and re-sorts it with
                    // `CityNameComparator` so it returns to its ordered position.
                    selectedCities.remove(selectedCity);
                    availableCities.add(selectedCity);
                    // Returning an entity to the available group re-sorts it by name; an added
                    // selection is simply appended to the chosen group.
                    Collections.sort(availableCities, new CityNameComparator());
                    cityAdapter.notifyDataSetChanged();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), selectedCity.getName() + " is unselected", Toast.LENGTH_SHORT).show();
                    }
                }else if(groupName.equalsIgnoreCase("Add Cities From Below")) {
                    // Caps the selection at five; a sixth tap only shows a message.
                    if(selectedCities.size()<5) {
                        // A non-city entry such as a sub-area selects its associated city instead.
                        // A name-only entity is built for that city, and a duplicate is rejected
                        // with a message.
                        if (selectedCity.isCity()){
                            FirebaseAnalytics.getInstance(getActivity()).logEvent("city_select", b);
                            availableCities.remove(selectedCity);
                            selectedCities.add(selectedCity);

                            cityAdapter.notifyDataSetChanged();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), selectedCity.getName() + " is selected", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            CityEntity asscociateCity = new CityEntity(selectedCity.getAssociateCity(), null, true);
                            if(!selectedCities.contains(asscociateCity)){
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("city_select", b);
                                selectedCities.add(asscociateCity);
                                availableCities.remove(asscociateCity);
                                cityAdapter.notifyDataSetChanged();
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), selectedCity.getAssociateCity() + " is selected", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), selectedCity.getAssociateCity() + " is already selected", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }else{
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Maximum five cities allowed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Clears the adapter filter and re-expands, so after any tap the full lists are
                // shown again.
                refreshCityList();

                // Also clears the search box to match the unfiltered list; this triggers
                // `onTextChanged` with an empty string.
                searchInput.setText("");

                return false;
            }
        });

        LinearLayout applyBtn = dialog.findViewById(R.id.apply_btn);
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button only updates the city names and label. It does not prune `projects`
                // or refresh the area labels, unlike the reset button below.
                if(selectedCities.isEmpty()){
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Please select at least one city", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // For example, picker entries "Pune" and "Goa" become "Pune,Goa".
                    selectedCityNames = joinCityNames(selectedCities);

                    cityText.setText(selectedCityNames);
                    KeyboardUtils.hideKeyboard(getActivity(),searchInput);
                    dialog.dismiss();
                }

            }
        });
        Button resetBtn =  dialog.findViewById(R.id.reset_btn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedCities.isEmpty()){
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Please select at least one city", Toast.LENGTH_SHORT).show();
                    }
                }else{

                    // Drops every area whose city is not among the chosen names. Decrementing `i`
                    // after a removal re-checks the element that shifted into that index; for
                    // example, with [X(in Goa), Y(in Pune)] and only Pune chosen, X is removed and
                    // Y is then checked at index 0.
                    for (int i = 0; i <projects.size();i++){
                        ProjectEntity projectEntity=projects.get(i);
                        boolean found=false;

                        for (int j=0;j<selectedCities.size();j++){
                            if(projectEntity.getCity().equals(selectedCities.get(j).getName())){
                                found=true;
                            }
                        }
                        if(!found){
                            projects.remove(i);
                            i--;
                        }
                    }

                    // This mutates the same bundle used for other picker events, so later events
                    // from this dialog also carry `count`.
                    b.putInt("count", selectedCities.size());
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("city_done", b);

                    selectedCityNames = joinCityNames(selectedCities);

                    cityText.setText(selectedCityNames);
                    // Refreshes the labels because pruning may have removed the first or extra
                    // areas.
                    updateAreaText();

                    KeyboardUtils.hideKeyboard(getActivity(),searchInput);
                    dialog.dismiss();
                }
            }
        });

        // Runs on every dismissal, including after both buttons call `dismiss`, so the cancel
        // event is logged for those too. The city row is re-enabled here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                FirebaseAnalytics.getInstance(getActivity()).logEvent("city_cancel", b);
                view.setEnabled(true);
            }
        });

        dialog.show();

    }

    private void resetPicker(){
    }

    /**
     * Builds the picker's two groups. The first holds exactly the passed list object, so later
     * edits to `selectedCities` show through it. The second holds every city and sub-area not
     * already chosen.
     */
    private void buildCityGroups(ArrayList<CityEntity> citiesYouOperates){
        cityGroups.clear();
        availableCities.clear();

        CityMasterEntity group1= new CityMasterEntity("Cities You Operate In", citiesYouOperates);
        cityGroups.add(group1);
        // Cities and sub-areas are combined into one list; `isCity` on each entity tells them
        // apart in the child click handler.
        ArrayList<CityEntity> allCities=BroexCityDao.getCities(getActivity());
        allCities.addAll(SubareaDao.getSubareas(getActivity()));
        // `removeAll` matches through `CityEntity.equals`, so chosen entities built from names are
        // removed from the available list only when that comparison treats them as equal.
        allCities.removeAll(citiesYouOperates);
        // Reassigns the field to the new list; the list cleared above is no longer referenced by
        // any group.
        availableCities=allCities;
        CityMasterEntity group2= new CityMasterEntity("Add Cities From Below", availableCities);
        cityGroups.add(group2);
    }

    /**
     * Expands each group the adapter currently reports; it is called after any change that
     * rebuilds the list, since a rebuild can collapse groups.
     */
    private void expandAllGroups() {
        int count = cityAdapter.getGroupCount();
        for (int i = 0; i < count; i += 1) {
            cityList.expandGroup(i);
        }
    }

    /**
     * Shows the unfiltered lists with both groups expanded.
     */
    public void refreshCityList(){
        cityAdapter.filterCities("");
        expandAllGroups();
    }
    /**
     * Joins names with commas and drops the trailing comma. For example, "Pune" and "Goa" give
     * "Pune,Goa," (length 9), trimmed to "Pune,Goa". An empty list gives "".
     */
    private String joinCityNames(ArrayList<CityEntity> cities) {
        StringBuilder citiesNames=new StringBuilder();
        for(int i=0;i<cities.size();i++){
            citiesNames.append(cities.get(i).getName());
            citiesNames.append(",");
        }
        // Only results longer than 3 characters are trimmed and returned; anything of length 3 or
        // less returns "".
        if(citiesNames.length()>3) {
            return citiesNames.toString().substring(0, citiesNames.length() - 1);
        }
        return "";
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Fixed crop target in app-private storage, shared by the crop request and the decode
        // step. Each new photo overwrites the previous one.
        File destination = new File(getActivity().getFilesDir(), "img.jpg");
        // Result from the area search screen; its "aoo" extra holds the updated area list as JSON.
        if(requestCode==32 && resultCode == RESULT_OK){

                loadAreaOfOperations(data.getStringExtra("aoo"));

        }
        // Camera result: the photo is at `cameraImageUri`, which is passed to a 200x200 crop that
        // writes to `destination`.
        if (requestCode == 30 && resultCode == RESULT_OK) {
            int w=200;int h=w;
            Uri outfile = Uri.fromFile(destination);
            ImageCropper imageCropper = new ImageCropper(w,h,outfile);
            imageCropper.setSourceUri(cameraImageUri);
            startActivityForResult(imageCropper.getIntent(getActivity()), cropRequestCode);
        } else if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            int w=200;int h=w;
                Uri outfile = Uri.fromFile(destination);
            ImageCropper imageCropper = new ImageCropper(w,h,outfile);
            imageCropper.setSourceUri(data.getData());
            startActivityForResult(imageCropper.getIntent(getActivity()), cropRequestCode);
        }else if (requestCode == cropRequestCode && resultCode == RESULT_OK) {

            // Reads the cropped file back; if decoding yields null, nothing is uploaded and no
            // message is shown.
            final Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath());
            if (bitmap != null) {
                if(AppUtils.isNetworkAvailable(getActivity())){
                    // Sent under the name "pic.png" although the bytes come from
                    // `bitmapToJpegBytes`.
                    Pair image=new Pair("pic.png", ImageUtils.bitmapToJpegBytes(bitmap));

                    new ApiRequestSender(getContext()).sendImage(getString(R.string.bx_host)+"/user/uploaddp", image, getString(R.string.bx_host)+"/user/uploaddp", new ApiCallback() {
                        @Override
                        public <T> void onStart(ApiResponse<T> response) {
                            progressBar.setVisibility(View.VISIBLE);
                            // Blocks photo taps while the upload is running; both `onResponse` and
                            // `onFailure` restore clickability.
                            profileImage.setClickable(false);;
                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> response) {
                            try{
                                JSONObject json = new JSONObject(response.getResponseBody());
                                if (json.getString("status").equals("success")) {
                                    profileImage.setLocalImageBitmap(bitmap);
                                    // The broker's page behind this panel shows the new photo too.
                                    ProfileImageEvent profileImageEvent = new ProfileImageEvent();
                                    profileImageEvent.setPhotoPath(bitmap);
                                    BroexApp.eventBus.post(profileImageEvent);
                                    // The local cache is written only after the server accepts the
                                    // image, so `AppUtils.loadProfileBitmap` reflects the last
                                    // successful upload.
                                    ImageUploadTask additionalConfigTask = new ImageUploadTask();
                                    additionalConfigTask.execute(new Bitmap[]{bitmap});
                                }else{
                                    if(getActivity()!=null){
                                        Toast.makeText(getActivity(),"Fail to upload try later",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ErrorReporter.logException(e);
                            }

                            // Runs after success, a server-reported failure, or a JSON error, so
                            // the spinner never stays visible.
                            progressBar.setVisibility(View.GONE);
                            profileImage.setClickable(true);
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {
                            progressBar.setVisibility(View.GONE);
                            profileImage.setClickable(true);
                            if(getContext()!=null){
                                Toast.makeText(getContext(),"Fail to upload try later",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }else{
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.offline_message), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Null and anything not matching `Patterns.EMAIL_ADDRESS` are rejected; this includes the
     * empty string.
     */
    private final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Writes the bitmap to the profile cache off the main thread. It uses the application context
     * so the write does not depend on this fragment still being attached.
     */
    class ImageUploadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveBitmap((Bitmap[]) objects);
        }

        protected Void saveBitmap(Bitmap... params) {
            AppUtils.saveProfileBitmap(BroexApp.getAppContext(),params[0]);
            return null;
        }
    }

    /**
     * Offers camera or gallery only when both camera and external-storage write permissions are
     * granted; otherwise it requests both under code 30, which `onRequestPermissionsResult`
     * handles.
     */
    public void showPhotoChooser() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            final CharSequence[] options = {"Take Photo", "Choose from Gallery","Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Add Photo!");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Take Photo")) {
                        // The camera writes to "img.jpg" in the external storage root, separate
                        // from the crop target in app files.
                        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "img.jpg");
                        Intent intent = new Intent(
                                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // Below API 24 a plain file URI is passed; from 24 on a `FileProvider` URI
                        // under the package name plus ".provider" is used, and the read-grant flag
                        // lets the camera app access it.
                        if (Build.VERSION.SDK_INT < 24) {
                            cameraImageUri = Uri.fromFile(f);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        } else {
                                cameraImageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", f);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        // Request code 30 routes the result to the crop step in
                        // `onActivityResult`.
                        startActivityForResult(intent, 30);

                    } else if (options[item].equals("Choose from Gallery")) {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(photoPickerIntent, galleryRequestCode);

                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }else {
            // Reuses 30 as the permission request code; permission results and activity results go
            // through separate callbacks, so this does not clash with the camera code.
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    30);
        }
    }

    /**
     * Builds a message naming each permission the platform says needs an explanation, then offers
     * to open this app's system settings page.
     */
    void showPermissionRationale(){
        StringBuilder message= new StringBuilder(getString(R.string.permission_message));
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)) {
            message.append(" ");
            message.append(getString(R.string.permission_message_camera));
            message.toString();
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Adds a comma separator before the storage text whenever the message built so far is
            // non-empty.
            if(!TextUtils.isEmpty(message.toString())){
                message.append(", ");
            }
            message.append(getString(R.string.permission_message_storage));
            message.toString();
        }

        androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(message);

        builder.setNegativeButton(getString(R.string.title_not_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Opens the app's details page in system settings, where the user can grant the
        // permissions manually.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(i);
            }
        });

        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 30: {

                // The rationale dialog appears when any requested permission is missing or the
                // request was cancelled, which gives an empty result array.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionRationale();
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for the three views registered with `this`.
        switch (v.getId()) {

            case R.id.layout_photo_upload:{
                showPhotoChooser();
            }
            break;
            case R.id.addArea:{
                Intent searchIntent = new Intent(getActivity(), SearchAreaActivity.class);
                searchIntent.putExtra("source", "profile");
                // Resets the picker's working selection from the committed names so the search
                // screen gets the current cities.
                selectedCities = new ArrayList<>();
                if(!TextUtils.isEmpty(selectedCityNames)){
                    String[] preCities = selectedCityNames.split(",");
                    for (int i = 0; i < preCities.length; i++) {
                        CityEntity entity = new CityEntity(preCities[i],null, true);
                        selectedCities.add(entity);
                    }
                }
                // The search screen receives the cities and current areas as JSON; "aoo" is ""
                // when no areas exist.
                searchIntent.putExtra("cities", new Gson().toJson(selectedCities));
                if(!projects.isEmpty()){
                    searchIntent.putExtra("aoo", new Gson().toJson(projects));
                }else{
                    searchIntent.putExtra("aoo", "");
                }
                searchIntent.putExtra("showSkip",false);
                // Result code 32 is handled in `onActivityResult`, which reloads `projects` from
                // the returned "aoo" extra.
                startActivityForResult(searchIntent, 32);
            }
            break;
            case R.id.area_more:{
                // Reads the list from the tag set in `updateAreaText`; this local variable shadows
                // the `projects` field.
                ArrayList<ProjectEntity> projects=(ArrayList)v.getTag();
                LinearLayout viewGroup = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_popup, null);
                popupWindow = new PopupWindow(viewGroup, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                TextView list = viewGroup.findViewById(R.id.list);
                StringBuffer popupString=new StringBuffer("");
                // Starts at 1 because project 0 is already shown inline. For example, with 3
                // projects the popup reads "- B" and "- C" on two lines, with no trailing newline.
                for (int i = 1; i <projects.size() ; i++) {
                    popupString.append("- ");
                    popupString.append(projects.get(i).getProjectName());
                    if(i != projects.size()-1){
                        popupString.append("\n");
                    }
                }
                list.setText(popupString.toString());
                int offset[] = new int[2];
                // Positions the popup just below the "more" label using its screen coordinates
                // plus its height.
                areaMoreText.getLocationOnScreen(offset);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.setOutsideTouchable(true);
                // A background drawable combined with outside-touchable lets a tap outside dismiss
                // the popup.
                popupWindow.showAtLocation(areaMoreText, Gravity.NO_GRAVITY,offset[0],offset[1]+areaMoreText.getHeight());
            }
            break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it does not outlive the fragment if a save is still
        // pending.
        loadingDialog.dismiss();
    }
}
