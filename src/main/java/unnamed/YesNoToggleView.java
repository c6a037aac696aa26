/*
 * Shows a yes/no toggle for one field and stores "yes" or "no" in the shared selectedValues map
 * under the field's key. For the "isbuilt_bhk" and "isbuilt_furnishing" types, choosing yes adds
 * multi-select child views to a detail container. These children share the same map, so their
 * picks land beside the toggle's value. Choosing no clears the container and removes the
 * children's keys. The constructor replays a stored answer after the layout is built, so restored
 * state matches a user tap.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class YesNoToggleView extends LinearLayout{
     private Context context;
     private HashMap<String, String> selectedValues;
     private String key;
     private TextView yesView, noView;
     /**
      * At most one of these flags is set, chosen by the field's type.
      */
     private Boolean hasBhk=false, hasFurnishing=false;
     private LinearLayout detailContainer;

     public YesNoToggleView(Context context, HashMap<String, String> fieldData, HashMap<String, String> selectedValues) {
          super(context);

          this.context = context;
          this.selectedValues = selectedValues;
          this.key=fieldData.get("key");
          // Only these two exact type strings add detail views; any other type is a plain toggle.
          if(fieldData.get("type").equals("isbuilt_bhk")){
               hasBhk=true;
          }
          else if(fieldData.get("type").equals("isbuilt_furnishing")){
               hasFurnishing=true;
          }
          buildLayout(fieldData);
          // A stored "yes" restores the teal highlight and the detail views; any other stored
          // value is shown as no, and no value at all leaves both labels as inflated.
          if(selectedValues.containsKey(key)){
               if(selectedValues.get(key).equals("yes")){
                    yesView.setTextColor(getResources().getColor(R.color.colorTeal));
                    noView.setTextColor(getResources().getColor(R.color.colorBlackLight));
                    if(hasBhk){
                         // Clearing first keeps the container holding only one set of detail
                         // views.
                         detailContainer.removeAllViews();
                         detailContainer.addView(getBhkComponet());
                    }else if(hasFurnishing){
                         detailContainer.removeAllViews();
                         detailContainer.addView(getFurnishingComponet());
                         detailContainer.addView(getFloorComponet());

                    }
               }
               else{
                    noView.setTextColor(getResources().getColor(R.color.colorTeal));
                    yesView.setTextColor(getResources().getColor(R.color.colorBlackLight));
               }
          }

     }

     private OnClickListener clickListener = new OnClickListener() {
          @Override
          public void onClick(View view) {
               // Any view other than the yes label is handled as the no choice.
               if(view.getId()== R.id.txt_toggle_yes){
                    yesView.setTextColor(getResources().getColor(R.color.colorTeal));
                    noView.setTextColor(getResources().getColor(R.color.colorBlackLight));

                    if(hasBhk){
                         // Every yes tap rebuilds the child views, and clearing first stops
                         // repeated taps from stacking duplicates.
                         detailContainer.removeAllViews();
                         detailContainer.addView(getBhkComponet());


                    }
                    else if(hasFurnishing){
                         detailContainer.removeAllViews();
                         detailContainer.addView(getFurnishingComponet());
                         detailContainer.addView(getFloorComponet());
                    }


                    selectedValues.put(key, "yes");
               } else {
                    noView.setTextColor(getResources().getColor(R.color.colorTeal));
                    yesView.setTextColor(getResources().getColor(R.color.colorBlackLight));

                    if(hasBhk){
                         // The child keys are dropped when switching to no, so they never stay
                         // behind a "no" answer.
                         selectedValues.remove("bhk");
                         detailContainer.removeAllViews();

                    }
                    else if(hasFurnishing){
                         selectedValues.remove("furnishing");
                         selectedValues.remove("floor");
                         detailContainer.removeAllViews();
                    }
                    selectedValues.put(key, "no");
               }
          }
     };

     private void buildLayout(HashMap<String, String> fieldData) {
          inflate(getContext(), R.layout.view_yes_no, this);

          ((TextView)findViewById(R.id.txt_label)).setText(fieldData.get("label"));

          // The detail container is bound only for the two detail types, and every use of it is
          // guarded by the same flags.
          if(hasBhk || hasFurnishing){
               detailContainer = findViewById(R.id.ll_detail_container);
          }
          /* bind views */
          yesView=findViewById(R.id.txt_toggle_yes);
          noView=findViewById(R.id.txt_toggle_no);

          yesView.setOnClickListener(clickListener);
          noView.setOnClickListener(clickListener);
     }

     private LinearLayout getBhkComponet(){
               HashMap<String, String> bhkField=new HashMap<>();
               bhkField.put("key","bhk");
               bhkField.put("type","multiselect");
               bhkField.put("label","Bhk");
               // The options are given as a JSON array string, the same form RangeFilterView reads
               // from fieldData.
               bhkField.put("options","[\n" +
                       "                \"1 RK\",\n" +
                       "                        \"1 BHK\",\n" +
                       "                        \"2 BHK\",\n" +
                       "                        \"3 BHK\",\n" +
                       "                        \"4 BHK\",\n" +
                       "                        \"5 BHK\",\n" +
                       "                        \"6+ BHK\"\n" +
                       "                ]");
               // The child receives this view's selectedValues, so its choices are stored under
               // "bhk" in the same map that this toggle clears on no.
               return new MultiSelectOptionView(context, bhkField, selectedValues);

     }

     private LinearLayout getFurnishingComponet(){
          HashMap<String, String> furnishingField=new HashMap<>();
          furnishingField.put("key","furnishing");
          furnishingField.put("type","multiselect");
          furnishingField.put("label","Furnishing");
          furnishingField.put("options","[\n" +
                  "                \"Furnished\",\n" +
                  "                        \"Semi Furnished\",\n" +
                  "                        \"Bareshell\",\n" +
                  "                ]");
          return new MultiSelectOptionView(context, furnishingField, selectedValues);
     }
     /**
      * Furnishing always adds this floor selector after it, so floor picks are stored under
      * "floor" in the shared map.
      */
     private LinearLayout getFloorComponet(){
          HashMap<String, String> floorField=new HashMap<>();
          floorField.put("key","floor");
          floorField.put("type","multiselect");
          floorField.put("label","Floor");
          floorField.put("options","[\n" +
                  "          \"Basement\",\n" +
                  "          \"Ground Floor\",\n" +
                  "          \"First Floor\",\n" +
                  "          \"Second Floor\",\n" +
                  "          \"Third Floor\",\n" +
                  "          \"Fourth Floor\"\n" +
                  "        ]");
          return new MultiSelectOptionView(context, floorField, selectedValues);
     }
}
