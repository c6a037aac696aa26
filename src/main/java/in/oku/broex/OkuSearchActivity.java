/*
 * Shows three recent-search tabs (BUY/SELL, RENT, BROKER) in a ViewPager and lets the user choose
 * up to five cities in a dialog. The chosen cities start as the comma-separated "city" preference.
 * That string is split into selectedCityList, edited through the dialog's expandable list, and
 * joined back into selectedCities, which cityTextView shows and getSelectedCities returns. Other
 * code can push fragments into overlay containers through showExtraFragment and onViewReady.
 * onBackPressed closes the topmost visible container before it leaves the activity.
 */
package in.oku.broex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.UIcomponent.OkuPagerTabString;
import in.oku.entity.CityEntity;
import in.oku.entity.CityMasterEntity;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.CityListAdapter;
import unnamed.FragmentArrayPagerAdapter;
import unnamed.CityNameComparator;
import unnamed.BroexCityDao;
import unnamed.SubareaDao;
import unnamed.BaseFragment;
import unnamed.RecentSearchTabFragment;
import unnamed.ViewCreatedListener;
import unnamed.KeyboardUtils;
import unnamed.AnimationHelper;
import unnamed.AppUtils;

@Deprecated
public class OkuSearchActivity extends OkuAppCompatActivity implements ViewCreatedListener {

    private ViewPager viewPager;
    private ExpandableListView cityListView;
    private TextView cityTextView;
    /**
     * Comma-separated city names, such as "Pune,Nagpur". It is rebuilt from selectedCityList only
     * when the dialog is closed with at least one city selected.
     */
    private String selectedCities;

    private CityListAdapter cityAdapter;
    /**
     * The same list object becomes the "Cities You Operate In" group in prepareCityLists, so
     * adding or removing here changes the dialog once notifyDataSetChanged runs.
     */
    private ArrayList<CityEntity> selectedCityList = new ArrayList<>();
    /**
     * The tab fragments in page order (0 BUY/SELL, 1 RENT, 2 BROKER). refreshPage indexes into
     * this array.
     */
    private BaseFragment[] fragments = new BaseFragment[3];

    /**
     * Unselected cities and subareas. prepareCityLists replaces it with a new list that the "Add
     * Cities From Below" group also holds.
     */
    private ArrayList<CityEntity> availableCities = new ArrayList<>();
    private ArrayList<CityMasterEntity> cityGroups = new ArrayList<>();
    /**
     * Overlay containers. onBackPressed hides them in the order third, second, first, extra.
     */
    private LinearLayout firstContainer  , secondContainer ,
    extraContainer , thirdContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tab);
        setupToolbar();

        // Read before the tabs are built, because each tab fragment gets this string as its "city"
        // argument.
        selectedCities = AppUtils.getPrefString("city");

        extraContainer = (LinearLayout) findViewById(R.id.extra_container);
        firstContainer  = (LinearLayout) findViewById(R.id.first_container);
        secondContainer = (LinearLayout) findViewById(R.id.second_container);
        thirdContainer = (LinearLayout)findViewById(R.id.third_container);

        cityTextView = (TextView) findViewById(R.id.searchTextView);
        ImageView cityIcon = (ImageView) findViewById(R.id.searchIcon);

        cityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("existing_cities", cityTextView.getText().toString());
                FirebaseAnalytics.getInstance(OkuSearchActivity.this).logEvent("search_city", b);
                // Disabling the icon stops repeated taps from opening a second dialog. The
                // dialog's dismiss listener enables it again.
                v.setEnabled(false);
                showCityDialog(v);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 3 keeps all three tab pages alive, so fragments[] keeps pointing at live
        // fragments.
        viewPager.setOffscreenPageLimit(3);
        OkuPagerTabString mTabStrip = (OkuPagerTabString) findViewById(R.id.tab_strip);
        mTabStrip.setUserPage("search");

        FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(), this);
        String tabTitle[] = {"BUY/SELL", "RENT", "BROKER"};
        RecentSearchTabFragment fragment1 = null;
        RecentSearchTabFragment fragment2 = null;
        RecentSearchTabFragment fragment3 = null;
        // On first creation new fragments get their arguments. On recreation the fragment manager
        // has already restored them, so they are found by tag, such as
        // "android:switcher:<pagerId>:0" for the first tab.
        if (savedInstanceState == null) {

            fragment1 = new RecentSearchTabFragment();
            Bundle buySell = new Bundle();
            buySell.putString("key", "Buy/Sell");
            buySell.putString("city", selectedCities);
            fragment1.setArguments(buySell);

            fragment2 = new RecentSearchTabFragment();
            Bundle rent = new Bundle();
            rent.putString("key", "Rent");
            rent.putString("city", selectedCities);
            fragment2.setArguments(rent);

            fragment3 = new RecentSearchTabFragment();
            Bundle broker = new Bundle();
            broker.putString("city", selectedCities);
            broker.putString("key", "Broker");
            fragment3.setArguments(broker);

        } else {
            fragment1 = (RecentSearchTabFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 0);
            fragment2 = (RecentSearchTabFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 1);
            fragment3 = (RecentSearchTabFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 2);
        }
        fragments[0] = fragment1;
        fragments[1] = fragment2;
        fragments[2] = fragment3;

        adapter.setFragments(fragments);
        adapter.setTitles(tabTitle);
        viewPager.setAdapter(adapter);
        mTabStrip.setViewPager(viewPager);

        if (!selectedCities.isEmpty() || selectedCities == null) {
            cityTextView.setText(selectedCities);
            // Each name becomes an entry built the same way as in prepareCityLists. For example
            // "Pune,Nagpur" gives two entries.
            String[] str = selectedCities.split(",");
            for (int i = 0; i < str.length; i++) {
                CityEntity cityEntity = new CityEntity(str[i], null, true);
                selectedCityList.add(cityEntity);
            }
        }

        // The optional "pageNumber" intent extra picks the opening tab and defaults to 0, the
        // BUY/SELL tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("pageNumber", 0));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_search);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
    }

    /**
     * count must be a tab index from 0 to 2. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void refreshPage(int count) {
        ((RecentSearchTabFragment) fragments[count]).refreshRecentSearches();
    }

    /**
     * v is the city icon, which is disabled while the dialog is open. The groups are rebuilt on
     * each call, so the dialog reflects the current selection.
     */
    private void showCityDialog(final View v) {

        // Must run before the adapter is created, because the adapter is given cityGroups.
        prepareCityLists();

        final Dialog dialog = new Dialog(this, R.style.MyTheme);
        dialog.setContentView(R.layout.activity_city_dialog);

        final EditText etSearch = (EditText) dialog.findViewById(R.id.etCitySearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering can change what each group shows, so the groups are expanded again
                // after every keystroke.
                cityAdapter.filterCities(s.toString());
                expandAllGroups();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        cityListView = (ExpandableListView) dialog.findViewById(R.id.cityListView);

        cityAdapter = new CityListAdapter(this, cityGroups);
        cityListView.setAdapter(cityAdapter);
        expandAllGroups();

        // Consume group clicks so the groups cannot be collapsed.
        cityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        cityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                KeyboardUtils.hideKeyboard(OkuSearchActivity.this, etSearch);

                // The branch is chosen by header text, so these strings must match the headers set
                // in prepareCityLists.
                String group = cityAdapter.getGroupEntity(groupPosition).getHeader();
                CityEntity selectedCity = cityAdapter.getChildEntity(groupPosition, childPosition);

                if (group.equalsIgnoreCase("Cities You Operate In")) {

                    // Removal depends on CityEntity equality. Sorting with CityNameComparator puts
                    // the city back in its name order among the available entries.
                    selectedCityList.remove(selectedCity);
                    availableCities.add(selectedCity);
                    Collections.sort(availableCities, new CityNameComparator());
                    cityAdapter.notifyDataSetChanged();
                    if (OkuSearchActivity.this != null) {
                        Toast.makeText(OkuSearchActivity.this, selectedCity.getName() + " is unselected", Toast.LENGTH_SHORT).show();
                    }
                } else if (group.equalsIgnoreCase("Add Cities From Below")) {

                    // With five cities already selected, size() < 5 is false, so a sixth pick only
                    // shows the limit toast and changes nothing.
                    if (selectedCityList.size() < 5) {
                        if (selectedCity.isCity()) {
                            availableCities.remove(selectedCity);
                            selectedCityList.add(selectedCity);
                            cityAdapter.notifyDataSetChanged();
                            if (OkuSearchActivity.this != null) {
                                Toast.makeText(OkuSearchActivity.this, selectedCity.getName() + " is selected", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // An entry that is not a city picks its associate city instead. A new
                            // entity with that name is added unless an equal one is already
                            // selected, and the equal entry is removed from the available list.
                            CityEntity cityEntity = new CityEntity(selectedCity.getAssociateCity(), null, true);
                            if (selectedCityList.contains(cityEntity)) {
                                if (OkuSearchActivity.this != null) {
                                    Toast.makeText(OkuSearchActivity.this, selectedCity.getAssociateCity() + " is already selected", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                selectedCityList.add(cityEntity);
                                availableCities.remove(cityEntity);
                                cityAdapter.notifyDataSetChanged();

                                if (OkuSearchActivity.this != null) {
                                    Toast.makeText(OkuSearchActivity.this, selectedCity.getAssociateCity() + " is selected", Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                    } else {
                        if (OkuSearchActivity.this != null) {
                            Toast.makeText(OkuSearchActivity.this, "Maximum five cities allowed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // After every child click the filter and search text are reset, so the full list
                // is shown again.
                clearSearchFilter();
                etSearch.setText("");

                // Returning false leaves the click unconsumed.
                return false;
            }
        });


        LinearLayout llCancel = (LinearLayout) dialog.findViewById(R.id.llBack);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and Done both refuse to close while nothing is selected. Back differs only
                // in logging no analytics event.
                if (selectedCityList.isEmpty()) {
                    if (OkuSearchActivity.this != null) {
                        Toast.makeText(OkuSearchActivity.this, "Please select at least one city", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    selectedCities = joinCityNames(selectedCityList);
                    cityTextView.setText(selectedCities);
                    KeyboardUtils.hideKeyboard(OkuSearchActivity.this, etSearch);

                    dialog.dismiss();
                }
            }
        });


        Button btnDone = (Button) dialog.findViewById(R.id.btnCityDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedCityList.isEmpty()) {
                    if (OkuSearchActivity.this != null) {
                        Toast.makeText(OkuSearchActivity.this, "Please select at least one city", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    selectedCities = joinCityNames(selectedCityList);
                    Bundle b = new Bundle();
                    b.putString("cities_names", selectedCities);

                    FirebaseAnalytics.getInstance(OkuSearchActivity.this).logEvent("search_city_done", b);

                    cityTextView.setText(selectedCities);
                    KeyboardUtils.hideKeyboard(OkuSearchActivity.this, etSearch);

                    dialog.dismiss();
                }


            }
        });

        // Runs however the dialog closes, so the city icon always becomes usable again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                v.setEnabled(true);
            }
        });

        dialog.show();

    }

    /**
     * Builds the two dialog groups. The first wraps selectedCityList itself. The second holds
     * every city plus every subarea, minus the selected ones (removeAll relies on equals).
     */
    private void prepareCityLists() {
        cityGroups.clear();
        availableCities.clear();

        // The list is filled from the string only when it is empty. Otherwise the picks already
        // held in memory are kept across dialog openings.
        if (selectedCityList.isEmpty() && !selectedCities.isEmpty()) {
            String[] str = selectedCities.split(",");
            for (int i = 0; i < str.length; i++) {
                CityEntity cityEntity = new CityEntity(str[i], null, true);
                selectedCityList.add(cityEntity);
            }
        }
        final CityMasterEntity cityMasterEntity = new CityMasterEntity("Cities You Operate In", selectedCityList);
        cityGroups.add(cityMasterEntity);

        ArrayList<CityEntity> allCities = BroexCityDao.getCities(this);
        ArrayList<CityEntity> sublist = SubareaDao.getSubareas(this);
        allCities.addAll(sublist);
        allCities.removeAll(selectedCityList);
        availableCities = allCities;

        CityMasterEntity cityMasterEntity2 = new CityMasterEntity("Add Cities From Below", availableCities);
        cityGroups.add(cityMasterEntity2);
    }




    /**
     * Expands every current group. It is called after setup and after each filter change.
     */
    private void expandAllGroups() {
        int groupCount = cityAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            cityListView.expandGroup(i);
        }
    }

    public void clearSearchFilter() {
        cityAdapter.filterCities("");
        expandAllGroups();
    }

    /**
     * Example: names Pune and Nagpur build "Pune,Nagpur," and the last comma is cut, giving
     * "Pune,Nagpur". An empty list returns "".
     */
    private String joinCityNames(ArrayList<CityEntity> list) {

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i).getName());
            builder.append(",");
        }

        if(builder.length() > 0)
            return builder.toString().substring(0, builder.length() - 1);

        return "";
    }

    public String getSelectedCities() {
        return selectedCities;
    }

    /**
     * Brings extraContainer to front and replaces its content with frag, tagged "extraFrag", as a
     * back-stack entry. It slides the container in only if it was GONE. A null bundle keeps frag's
     * existing arguments.
     */
    public void showExtraFragment(View view, Bundle bundle, BaseFragment frag)
    {
        extraContainer.bringToFront();
        extraContainer.requestLayout();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        if (bundle != null) {
            frag.setArguments(bundle);
        }

        ft.replace(R.id.extra_container, frag, "extraFrag");
        ft.commit();

            if (extraContainer.getVisibility() == View.GONE) {
                AnimationHelper.showViewAnimated(view, this, extraContainer);
            }
        }

    @Override
    public void onViewReady(View view,Bundle bundle, BaseFragment frag) {
        firstContainer.bringToFront();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        if(bundle != null) {
            frag.setArguments(bundle);

        }

            ft.replace(R.id.first_container, frag,"firstFrag");
            ft.commit();

        if (firstContainer.getVisibility() == View.GONE) {
            AnimationHelper.showViewAnimated(view, this, firstContainer);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow goes through the same layered back handling as the hardware back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Each press hides only the topmost visible container, checked as third, second, first,
        // then extra. The second container is hidden together with the fragment tagged
        // "secondFrag". Only when none is visible does the activity close with the slide-down
        // animation.
        if(thirdContainer.getVisibility() == View.VISIBLE)
        {
            AnimationHelper.hideViewAnimated(this,true,thirdContainer);
        }
      else if (secondContainer.getVisibility() == View.VISIBLE) {
            AnimationHelper.hideFragmentAnimated(this,getSupportFragmentManager(),getSupportFragmentManager().findFragmentByTag("secondFrag"),secondContainer);
        }
        else if(firstContainer.getVisibility() == View.VISIBLE) {
            AnimationHelper.hideViewAnimated(this,true,firstContainer);
        }
        else if(extraContainer.getVisibility() == View.VISIBLE) {
            AnimationHelper.hideViewAnimated(this,true,extraContainer);
        }
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.stay_anim , R.anim.slide_down);
        }
    }

    /**
     * Hides the keyboard before the same back handling, so it does not stay open over the next
     * screen.
     */
    public void back(View view)
    {
        KeyboardUtils.hideKeyboard(this);
        onBackPressed();
    }



}
