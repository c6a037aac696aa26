/*
 * Shows a fixed list of site visits passed in the arguments under "customerListData", with no
 * loading or paging, and hides the layout's action area.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.fastfox.entity.SiteVisitEntity;

import java.util.ArrayList;

public class SiteVisitsFragment extends Fragment {

    private ArrayList<SiteVisitEntity> visits;
    private RecyclerView recyclerView;
    private SiteVisitAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.site_visit_fragment,container,false);

        // The cast requires the root of this layout to be a LinearLayout.
        View actionLayout = ((LinearLayout) rootView).findViewById(R.id.action_base);
        actionLayout.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.recycler_view_site_visit);

        // The arguments must contain this list; it goes to the adapter as it is, without copying.
        visits = getArguments().getParcelableArrayList("customerListData");
        adapter = new SiteVisitAdapter(getActivity(),visits);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        return rootView;
    }
}
