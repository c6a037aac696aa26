/*
 * First step of the add-property flow: three sets of radio buttons choose a listing kind, a
 * property type and a deal type, and the current choices are held in mType, pType and dType. Views
 * are looked up in initViews, and setupListeners then takes the activity's form-data map, restores
 * any earlier choices from it and attaches the click and check listeners. A check listener only
 * records a value when its button becomes checked. On submit, the three values are checked,
 * written back into the map and joined into a key, and the activity moves on to
 * PropertyLocationFragment.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import in.oku.broex.AddPropertyActivity;
import in.oku.broex.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * First step of adding a property: asks for listing kind, property type and deal type,
 * stores the choices and opens the next step.
 */
public class PropertyOptionsFragment extends BaseScreenFragment {

    /**
     * Declaration of UI Elements.
     */

    Button submitButton;
    RadioButton inventoryRadio;
    RadioButton requirementRadio;
    RadioButton residentialRadio;
    RadioButton commercialRadio;
    private RadioButton saleRadio;
    private RadioButton leaseRadio;
    private RadioButton bookingRadio;
    View rootView;

    /**
     * Null or empty until a choice is made or restored; saveAndProceed uses TextUtils.isEmpty,
     * which treats null and "" alike as missing.
     */
    private String mType;
    private String pType;
    private String dType;
    /**
     * Assigned in setupListeners from the activity's getFormData, so it is null before then;
     * restoreSelections reads it, and saveAndProceed rewrites its "mtype", "ptype" and "dtype"
     * entries.
     */
    private HashMap<String, String> selectionMap;

    private JSONObject propertyJson;


    private TextView detailsLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initViews finds every widget through rootView, so this must run
        // before initViews.
        rootView = inflater.inflate(R.layout.fragment_property_options, container, false);
        return rootView;
    }

    //set listing kind: inventory or requirement
    private void setMType(String mType) {
        this.mType = mType;
    }

    //set property type
    private void setPType(String pType) {
        this.pType = pType;
    }

    //set deal type
    private void setDType(String dType) {
        this.dType = dType;
    }

    //go to next screen on button click; with booking hidden, sale or lease must be checked
    private void onSubmitClicked() {
        // A hidden booking button means requirement is chosen. dType is not reset when booking is
        // hidden, so it can still be "originalbooking"; requiring sale or lease to be checked
        // stops that value from passing.
        if (bookingRadio.getVisibility() == View.GONE) {
            if (!saleRadio.isChecked() && !leaseRadio.isChecked()) {
                Toast.makeText(getActivity(), "Please select all options above.", Toast.LENGTH_SHORT).show();
            } else {
                saveAndProceed();
            }
        } else {
            saveAndProceed();
        }

    }

    private void saveAndProceed() {
        // The bundle is built up front but only handed on when all three values are present; each
        // missing value shows the same toast and stops here.
        Bundle parameters = new Bundle();
        if(TextUtils.isEmpty(mType)) {
            Toast.makeText(getActivity(),"Please select all options above.", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(pType)) {
            Toast.makeText(getActivity(), "Please select all options above.", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(dType)) {
            Toast.makeText(getActivity(), "Please select all options above.", Toast.LENGTH_SHORT).show();
        } else {
            //save the data for user edit
            parameters.putString("key", mType + "_" + dType + "_" + pType);
            // The map is cleared first, so any other keys it held are dropped and only the three
            // current choices are left.
            selectionMap.clear();
            selectionMap.put("mtype", mType);
            selectionMap.put("ptype", pType);
            selectionMap.put("dtype", dType);
            //start next part of the workflow.
            ((AddPropertyActivity) getActivity()).advanceStep();
            ((AddPropertyActivity) getActivity()).onViewReady(null, parameters, new PropertyLocationFragment());
        }
    }

    /**
     * Runs before any listener is attached, so setChecked here does not fire listener code; that
     * is why the requirement branch repeats the listener's hiding and "Buy" relabelling itself.
     */
    private  void restoreSelections() {
        if(selectionMap.containsKey("mtype")) {
            if(selectionMap.get("mtype").equals("inventory")) {
                inventoryRadio.setChecked(true);
                setMType("inventory");
            } else if (selectionMap.get("mtype").equals("requirement")) {
                requirementRadio.setChecked(true);
                setMType("requirement");
                detailsLabel.setVisibility(View.GONE);
                bookingRadio.setVisibility(View.GONE);
                saleRadio.setText("Buy");
            } else {
                inventoryRadio.setChecked(false);
                requirementRadio.setChecked(false);
                selectionMap.remove("mtype");
            }
        }

        if(selectionMap.containsKey("ptype")) {
            if(selectionMap.get("ptype").equals("residential")) {
                residentialRadio.setChecked(true);
                setPType("residential");
            } else if (selectionMap.get("ptype").equals("commercial")) {
                commercialRadio.setChecked(true);
                setPType("commercial");
            } else {
                commercialRadio.setChecked(false);
                residentialRadio.setChecked(false);
                selectionMap.remove("ptype");
            }
        }

        if(selectionMap.containsKey("dtype")) {
            if(selectionMap.get("dtype").equals("lease")) {
                leaseRadio.setChecked(true);
                setDType("lease");
            } else if (selectionMap.get("dtype").equals("sale")) {
                saleRadio.setChecked(true);
                setDType("sale");
            } else if(selectionMap.get("dtype").equals("originalbooking")) {
                bookingRadio.setChecked(true);
                setDType("originalbooking");
            } else {
                bookingRadio.setChecked(false);
                saleRadio.setChecked(false);
                bookingRadio.setChecked(false);
                selectionMap.remove("dtype");
            }
        }
    }


    //initialize views.
    @Override
    public void initViews() {
        // Must run before setupListeners, which dereferences each of these fields through
        // restoreSelections and the listener setup.
        submitButton = (Button) rootView.findViewById(R.id.submitButton);
        inventoryRadio = (RadioButton) rootView.findViewById(R.id.inventoryRadio);
        requirementRadio = (RadioButton) rootView.findViewById(R.id.requirementRadio);
        residentialRadio = (RadioButton) rootView.findViewById(R.id.residentialRadio);
        commercialRadio = (RadioButton) rootView.findViewById(R.id.commercialRadio);
        saleRadio = (RadioButton) rootView.findViewById(R.id.saleRadio);
        leaseRadio = (RadioButton) rootView.findViewById(R.id.leaseRadio);
        detailsLabel = (TextView) rootView.findViewById(R.id.propertyDetailsLabel);
        bookingRadio = (RadioButton) rootView.findViewById(R.id.bookingRadio);
    }

    /**
     * Nothing is reloaded here; the choices are kept in the fields and in selectionMap.
     */
    @Override
    public void refreshData() {

    }

    //Load property JSON from AddPropertyActivity.
    @Override
    public void loadData2() {
        // Stored in propertyJson; no other method in this class reads that field.
        propertyJson = ((AddPropertyActivity)getActivity()).loadDefaultJson();
    }

    @Override
    public void setupListeners() {
        // Fetching the map here rather than in loadData2 means restoreSelections always works on
        // the map just taken from the activity.
        selectionMap = ((AddPropertyActivity)getActivity()).getFormData();
        restoreSelections();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClicked();
            }
        });

        inventoryRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    detailsLabel.setVisibility(View.VISIBLE);
                    bookingRadio.setVisibility(View.VISIBLE);
                    setMType("inventory");
                }
            }
        });

        requirementRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    detailsLabel.setVisibility(View.GONE);
                    bookingRadio.setVisibility(View.GONE);
                    saleRadio.setText("Buy");
                    setMType("requirement");
                } else {
                    saleRadio.setText("Sale");
                }
            }
        });

        residentialRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    setPType("residential");
                }
            }
        });

        commercialRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    setPType("commercial");
                }
            }
        });

        saleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // None of the deal-type listeners act on unchecking, so dType always holds the
                // last deal type that became checked.
                if(b) {
                    setDType("sale");
                }
            }
        });

        leaseRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    setDType("lease");
                }
            }
        });

        bookingRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    setDType("originalbooking");
                }
            }
        });

    }
}
