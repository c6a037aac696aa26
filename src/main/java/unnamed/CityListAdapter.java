/*
 * Feeds an expandable list of city groups, each a header with its cities as children, and filters
 * the groups by city name. Two lists are kept: allGroups holds every group as given, and groups
 * holds what is currently shown. filterCities rebuilds groups from allGroups and then calls
 * notifyDataSetChanged. Every count, lookup and view method reads groups, so all positions refer
 * to the filtered state.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.oku.entity.CityEntity;
import in.oku.entity.CityMasterEntity;

import java.util.ArrayList;

public class CityListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The groups currently shown; filterCities replaces its contents as a whole.
     */
    private ArrayList<CityMasterEntity> groups;
    /**
     * The unfiltered groups that every filter starts from. Both lists are fresh copies, so
     * clearing groups never touches the caller's list, although the group objects themselves are
     * shared.
     */
    private ArrayList<CityMasterEntity> allGroups;

    public CityListAdapter(Context context,
                           ArrayList<CityMasterEntity> groups) {
        this.context = context;
        this.groups=new ArrayList<>();
        this.groups.addAll(groups);
        this.allGroups=new ArrayList<>();
        this.allGroups.addAll(groups);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildEntity(groupPosition,childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which change after filtering; hasStableIds returns false to
        // match.
        return childPosition;
    }


    /**
     * Returns null instead of throwing when either index is out of range or a group's city list is
     * null, so getChildView can skip binding.
     */
    public CityEntity getChildEntity(int i, int j) {
        try {
            CityEntity citymasterentity = groups
                    .get(i).getCityList().get(j);
            return citymasterentity;
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        CityViewHolder cityViewHolder ;
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.city_list_item, parent, false);
            // Now we can fill the layout with the right values
            TextView nameText =  convertView.findViewById(R.id.city_name_text);

            TextView associateText =  convertView.findViewById(R.id.associate_city);

            ImageView iconView = convertView.findViewById(R.id.right_icon);

            cityViewHolder = new CityViewHolder(convertView, nameText, associateText,iconView);

            convertView.setTag(cityViewHolder);
        } else {
            // Get the viewholder back and update with the new information
            cityViewHolder = (CityViewHolder) convertView.getTag();
        }

        CityEntity city = getChildEntity(groupPosition, childPosition);
        if (city != null) {


            // A city that has an associate city is titled by that associate city and explained
            // below. For example, name A with associate B shows "B" over "A is included in B".
            // Otherwise the subtitle is hidden, so a recycled row does not keep an old one.
            if ((city.getAssociateCity() != null) && (!city.getAssociateCity().isEmpty())) {
                cityViewHolder.name.setText(city.getAssociateCity());
                cityViewHolder.associateCity.setVisibility(View.VISIBLE);
                cityViewHolder.associateCity.setText(city.getName() + " is included in " + city.getAssociateCity());

            } else {
                cityViewHolder.name.setText(city.getName());
                cityViewHolder.associateCity.setVisibility(View.GONE);
            }
            CityMasterEntity entity = getGroupEntity(groupPosition);
            // Children of the group headed exactly "Cities You Operate In" get the circle_image
            // background and blueDull text. All other groups get circle_view and grey text. Both
            // branches set both values, so recycled rows are reset.
            if(entity.getHeader().equals("Cities You Operate In"))
            {
                cityViewHolder.radioImage.setBackground(context.getResources().getDrawable(R.drawable.circle_image));
                cityViewHolder.name.setTextColor(context.getResources().getColor(R.color.blueDull));
            }
            else {
                cityViewHolder.radioImage.setBackground(context.getResources().getDrawable(R.drawable.circle_view));
                cityViewHolder.name.setTextColor(Color.parseColor("#656560"));
            }
        }

        return convertView;
    }

    static class CityViewHolder {
        TextView name;
        TextView associateCity;
        ImageView radioImage;

        public CityViewHolder(View base, TextView name, TextView associateCity,ImageView iconView) {
            super();
            this.radioImage=iconView;
            this.name = name;
            this.associateCity = associateCity;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getCityList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return getGroupEntity(groupPosition);
    }

    public CityMasterEntity getGroupEntity(int i) {
        return groups.get(i);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        CityMasterEntity group = getGroupEntity(groupPosition);

        if (convertView == null) {
            // Group rows have no holder, so the header text view is looked up on every call.
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.group_citymaster, null);
        }

        TextView tv = (TextView) convertView
                .findViewById(R.id.groupCitymaster_Textview);
        tv.setText(group.getHeader());
        return convertView;
    }

    /**
     * Lower-cases the query once and matches it as a substring of each lower-cased city name,
     * keeping group order; for example, "ab" keeps "Abc" and "Tab". Groups with no match are
     * dropped. Matching cities go into a new group object with the same header, so the groups in
     * allGroups keep their full lists. An empty query restores every group. Only names are
     * searched, not associate cities.
     */
    public void filterCities(String value) {
        value = value.toLowerCase();
        groups.clear();

        if (value.isEmpty())
            groups.addAll(allGroups);
        else {
            for (CityMasterEntity item : allGroups) {

                // Use lower case comparisons for case insensitive search
                ArrayList<CityEntity> cityList = item.getCityList();

                ArrayList<CityEntity> filteredCityList = new ArrayList<CityEntity>();
                for (CityEntity city : cityList) {
                    if (city.getName().toLowerCase().contains(value)) {

                        filteredCityList.add(city);

                    }
                }
                if (filteredCityList.size() > 0) {

                    CityMasterEntity model = new CityMasterEntity(item.getHeader(), filteredCityList);
                    groups.add(model);
                }
            }
        }

        // Without this call the list keeps showing the rows it had before the filter.
        notifyDataSetChanged();
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
