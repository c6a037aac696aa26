/*
 * Shows one user's listings in two tabs, inventory and requirement, each a
 * ChatSharePropertyListFragment. The user id and name come from the intent extras. Each fragment's
 * arguments get these two values plus the tab's mtype. The pager opens on the page given by the
 * "pageNumber" extra.
 */
package in.oku.broex;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import in.oku.UIcomponent.OkuPagerTabString;
import in.oku.UIcomponent.OkuViewPager;

import unnamed.BaseFragment;
import unnamed.FragmentArrayPagerAdapter;
import unnamed.ChatSharePropertyListFragment;
import unnamed.ViewCreatedListener;

public class MyListingsActivity extends OkuAppCompatActivity implements ViewCreatedListener {

    private OkuViewPager viewPager;
    private OkuPagerTabString pagerTab;
    private Fragment[] fragments = new Fragment[2];
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_listings);
        pagerTab = findViewById(R.id.pager_tab);
        viewPager = findViewById(R.id.viewPager);
        findViewById(R.id.back__button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle extras = getIntent().getExtras();
        // A missing user_id or user_name is passed on as an empty string.
        String userId = extras.getString("user_id","");
        String userName = extras.getString("user_name","");

        FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(),this);
        Bundle invArgs = new Bundle();
        invArgs.putString("user_id", userId);
        invArgs.putString("user_name", userName);
        invArgs.putString("mtype", "inventory");
        ChatSharePropertyListFragment inventoryFragment = new ChatSharePropertyListFragment();
        inventoryFragment.setArguments(invArgs);

        Bundle reqArgs = new Bundle();
        reqArgs.putString("mtype", "requirement");
        reqArgs.putString("user_id", userId);
        reqArgs.putString("user_name", userName);
        ChatSharePropertyListFragment requirementlist = new ChatSharePropertyListFragment();
        requirementlist.setArguments(reqArgs);
        // The array order must match the tab titles below: index 0 is inventory and index 1 is
        // requirement.
        fragments[0] = inventoryFragment;
        fragments[1] = requirementlist;

        String[] tabs = {"INVENTORY", "REQUIREMENT"};
        adapter.setFragments(fragments);
        adapter.setTitles(tabs);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        pagerTab.setViewPager(viewPager);
        // Defaults to 0, the inventory tab; a value of 1 opens the requirement tab.
        int startPage = getIntent().getIntExtra("pageNumber",0);
        viewPager.setCurrentItem(startPage);
    }

    public OkuViewPager getViewPager() {
        return viewPager;
    }

    public OkuPagerTabString getPagerTab() {
        return pagerTab;
    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState, BaseFragment frag) {

    }
}
