package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.oku.xell.model.Configuration;
import in.oku.xell.model.DetailEntity;
import in.oku.xell.model.Images;

import java.util.ArrayList;

/**
 * Full-screen images of a project, one tab per configuration (its label as the tab title, its
 * images with price and size below each other). Shown over the project detail by
 * XELLDetailActivity.showFragment. Arguments: "title" (the heading), "detail_entity" (the
 * project's DetailEntity; null before the detail has loaded, which gives no tabs) and optionally
 * "tab_no", the configuration to open (0 when absent).
 */
public final class DetailTabFragment extends androidx.fragment.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = requireArguments();
        ((TextView) view.findViewById(R.id.mTabTitleTV)).setText(arguments.getString("title"));
        view.findViewById(R.id.mTabBackIB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        ArrayList<TabFragment> pages = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        DetailEntity entity = arguments.getParcelable("detail_entity");
        if (entity != null) {
            for (Configuration configuration : entity.getConfiguration()) {
                pages.add(ImagesPage.newInstance(configuration.getImages()));
                titles.add(configuration.getLabel());
            }
        }

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.mDetailViewPager);
        viewPager.setAdapter(new DetailTabPagerAdapter(getChildFragmentManager(), pages, titles));
        ((TabLayout) view.findViewById(R.id.mDetailTabLayout)).setupWithViewPager(viewPager);
        int tabNo = arguments.getInt("tab_no", 0);
        if (tabNo < pages.size()) {
            viewPager.setCurrentItem(tabNo, false);
        }
    }

    /**
     * One tab: the images of one configuration, listed with ImageGalleryAdapter. Argument:
     * "images" (ArrayList of Images).
     */
    public static final class ImagesPage extends TabFragment {

        public static ImagesPage newInstance(ArrayList<Images> images) {
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList("images", images);
            ImagesPage page = new ImagesPage();
            page.setArguments(arguments);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_detail_tab_page, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ArrayList<Images> images = requireArguments().getParcelableArrayList("images");
            if (images == null) {
                images = new ArrayList<>();
            }
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mTabImagesRV);
            recyclerView.setAdapter(new ImageGalleryAdapter(requireContext(), images));
        }
    }
}
