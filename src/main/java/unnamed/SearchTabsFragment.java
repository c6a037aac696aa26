/*
 * Hosts two property search tabs, residential and commercial, in a pager under a toolbar titled
 * with the key argument. onViewCreated reads query, key and city from the arguments and gives each
 * tab a PropertySearchFragment that differs only in pType, so each tab runs its own search for the
 * same project and city.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import in.oku.UIcomponent.OkuPagerTabString;

public class SearchTabsFragment extends BaseFragment {
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_tabs_layout,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        toolbar = root.findViewById(R.id.toolbar);
        ViewPager viewPager = (ViewPager)root.findViewById(R.id.pager);
        OkuPagerTabString pagerTabString = (OkuPagerTabString) root.findViewById(R.id.pager_title_strip);
        // Missing arguments fall back to empty strings, which both tabs then receive.
        String query = getArguments().getString("query","");
        String key = getArguments().getString("key","");
        String city = getArguments().getString("city","");
        setupToolbar(root,key);
        pagerTabString.setUserPage("searchResCom");
        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter(getChildFragmentManager(),getActivity());
        String[] titles = new String[] { getActivity().getString(R.string.residential), getActivity().getString(R.string.comercial) };
        // Tab order follows titles: index 0 is residential, index 1 commercial.
        BaseFragment[] fragmentClasses = new BaseFragment[titles.length];
        PropertySearchFragment propertySearchFragment = new PropertySearchFragment();
        Bundle argsRes = new Bundle();
        argsRes.putString("pType","residential");
        argsRes.putString("query",query);
        argsRes.putString("key",key);
        argsRes.putString("city",city);
        propertySearchFragment.setArguments(argsRes);
        BaseFragment fragment1 = propertySearchFragment;
        PropertySearchFragment propertySearchFragmentCom = new PropertySearchFragment();
        Bundle argsCom = new Bundle();
        argsCom.putString("pType","commercial");
        argsCom.putString("query",query);
        argsCom.putString("key",key);
        argsCom.putString("city",city);
        propertySearchFragmentCom.setArguments(argsCom);
        final BaseFragment fragment2 = propertySearchFragmentCom;
        fragmentClasses[0] = fragment1;
        fragmentClasses[1] = fragment2;
        adapter.setFragments(fragmentClasses);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        pagerTabString.setViewPager(viewPager);
    }
    /**
     * The back arrow defers to the activity's back handling, and the title is the raw key value.
     */
    private void setupToolbar(View root, final String key){
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setTitle(key);
    }
}
