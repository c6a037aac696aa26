/*
 * Shows a list of secondary leads backed by one ArrayList shared with a SecondaryLeadAdapter. The
 * host must be a SecondaryLeadActivity: the fragment asks it for leads on start and again whenever
 * the list view requests more. appendLeads adds delivered leads and ends the list's loading state,
 * while the other public methods forward to the adapter for refreshing and audio control.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import in.oku.UIcomponent.OkuDownListView;
import in.oku.broex.SecondaryLeadActivity;
import in.oku.entity.SecondaryLeadEntity;

import java.util.ArrayList;

public class SecondaryLeadListFragment extends Fragment {

    private OkuDownListView               listView;
    private SecondaryLeadAdapter        adapter;
    private ArrayList<SecondaryLeadEntity> leads;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.broex_lead_fragment , container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.listView = (OkuDownListView) this.getView().findViewById(R.id.cmp_list);
        // When offline, only the loader is hidden; fetchLeads is still called below.
        if (!AppUtils.isNetworkAvailable(this.getActivity())) {
            this.setProgressVisibility(View.GONE);
        }
        this.leads   = new ArrayList<SecondaryLeadEntity>();
        // The adapter gets this same list, so appendLeads relies on the adapter reading the list
        // rather than a copy.
        this.adapter = new SecondaryLeadAdapter(this.getActivity(), this.leads);
        this.listView.setAdapter(this.adapter);
        ((SecondaryLeadActivity) this.getActivity()).fetchLeads();

        this.listView.setOnLoadMoreListener(new OkuDownListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                ((SecondaryLeadActivity) SecondaryLeadListFragment.this.getActivity()).fetchLeads();
            }
        });
    }
    /**
     * Checks that the loader exists before setting it; getView itself must be non-null.
     */
    public void setProgressVisibility(int visibility) {
        if (this.getView().findViewById(R.id.loader) != null)
            this.getView().findViewById(R.id.loader).setVisibility(visibility);
    }

    public void appendLeads(ArrayList<SecondaryLeadEntity> data) {
        this.leads.addAll(data);
        this.adapter.notifyDataSetChanged();
        // Ends the list view's load-more state once the new leads are in place.
        this.listView.finishLoading();
    }
    public void refreshList() {
        this.adapter.notifyDataSetChanged();
    }

    public void resetAdapter() {
        this.adapter.stopAudio();
    }

    public void addLead(SecondaryLeadEntity lead) {
        // Only starts audio for the given lead through the adapter; the lead is not added to
        // leads.
        this.adapter.playAudio(lead);
    }
}
