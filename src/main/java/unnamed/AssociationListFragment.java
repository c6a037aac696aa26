/*
 * Loads the associations of the user named by the userId argument from /user/getassociation and
 * shows them as cards. While the first load or a retry runs, a progress layout replaces the
 * content layout; onResponse then winds the progress indicator down and swaps the layouts back
 * once it reports completion. A failed request and an unreadable reply both restore the content
 * layout and show a Retry snackbar that calls loadAssociations again.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.Request;

import com.google.android.material.snackbar.Snackbar;

import in.oku.UIcomponent.OkuSaucerProgress;
import in.oku.broex.BroexApp;
import in.oku.entity.AssociationEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssociationListFragment extends BaseFragment implements ApiCallback{

    private RecyclerView recyclerView;
    private ArrayList<AssociationEntity> associations;
    private AssociationCardAdapter adapter;
    View rootView;
    private String userId;
    private ImageLoader imageLoader;
    private OkuSaucerProgress progressBar;
    /**
     * Records whether the current request showed the progress layout, so the reply handlers know
     * to hide it again.
     */
    private boolean loading = false;
    private LinearLayout progressLayout, contentLayout;

    public AssociationListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.association_list_fragment, container, false);

        Bundle args = this.getArguments();
        // The arguments bundle must be present or this throws; a missing key leaves userId null.
        userId = args.getString("userId");

        imageLoader = ImageCacheManager.getInstance().getCachedImageLoader(getActivity());
        associations = new ArrayList<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.association_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        progressBar = rootView.findViewById(R.id.association_progress_bar);
        progressLayout = rootView.findViewById(R.id.association_progress_layout);
        contentLayout = rootView.findViewById(R.id.content_layout);

        // Content is shown by default; loadAssociations switches to the progress layout itself.
        progressLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        loadAssociations(true);

        return rootView;
    }


    /**
     * Stores the loading flag, then sends only when the network is reported available; otherwise
     * nothing is sent, the layouts stay as they are and no callback follows. Exceptions while
     * building the request are reported but not shown to the user.
     */
    private void loadAssociations(boolean loading){
        this.loading = loading;
        if(AppUtils.isNetworkAvailable(getContext())){
            if(loading){
                progressLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                progressBar.setProgress(0);
                progressBar.startAnimating();
            }
            JSONObject authParams = BroexApp.getAuthParams();
            try{
                authParams.put("user_id", userId);
                ApiRequestSender apiRequestSender = new ApiRequestSender(getContext());
                apiRequestSender.sendRequest("/user/getassociation", authParams
                        , null, "/user/getassociation", Request.Priority.HIGH, "default", this);
            }catch (Exception e){
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }
    }

    @Override
    public <T> void onResponse(ApiResponse<T> response) {
        try {

            JSONObject rootObject = new JSONObject(response.getResponseBody());

            if("/user/getassociation".equals(response.getEndpoint())) {

                // The indicator is set to 81 and restarted with a completion listener, so the
                // content reappears only when the indicator reports completion, not at once.
                if(loading) {
                    progressBar.stopAnimating();
                    progressBar.setProgress(81);
                    progressBar.setOnCompletionListener(new OkuSaucerProgress.CompletionListener() {
                        @Override
                        public void onComplete() {
                            progressLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            progressBar.stopAnimating();
                        }
                    });
                    progressBar.startAnimating();
                }
                recyclerView.setVisibility(View.VISIBLE);
                // A non-success status leaves the list empty and shows no message.
                if(rootObject.getString("status").equals("success")){
                    JSONArray rows = rootObject.getJSONArray("resp");

                    // Rows are appended to the existing list, which is not cleared here, and each
                    // key read must be present or the catch block shows the retry snackbar.
                    for (int i=0; i<rows.length(); i++) {

                        JSONObject object = rows.getJSONObject(i);

                        AssociationEntity entity = new AssociationEntity
                                (object.getLong("id"), object.getString("name"), object.getString("description")
                                        , object.getString("image"), object.getString("address"), object.getString("status"));
                        associations.add(entity);
                    }

                    // A new adapter is created on each successful reply.
                    adapter = new AssociationCardAdapter(getActivity(), imageLoader, associations);
                    recyclerView.setAdapter(adapter);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.report(e);
            // Parse failures restore the content layout directly, without waiting for the
            // indicator to complete.
            if(loading) {
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                progressBar.stopAnimating();
            }
            showRetrySnackbar(getString(R.string.order_download_error));
        }
    }

    @Override
    public <T> void onStart(ApiResponse<T> response) {

    }

    @Override
    public <T> void onFailure(ApiResponse<T> response) {
        "/user/getassociation".equals(response.getEndpoint());
        // Any failure, whatever its endpoint, hides the progress layout if it was shown and offers
        // a retry.
        if(loading) {
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            progressBar.stopAnimating();
        }
        showRetrySnackbar(getString(R.string.order_download_error));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels requests tagged with this endpoint when the fragment is destroyed.
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/user/getassociation");
    }

    /**
     * Shows a snackbar whose Retry action reloads with the progress layout if the network is
     * available, or else shows a new snackbar with a network message and its own Retry. The
     * snackbar is made indefinite but is dismissed by a Handler after 10000 ms, that is 10
     * seconds.
     */
    private void showRetrySnackbar(String msg) {
        final Snackbar snackbar = Snackbar.make(rootView, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", new View.OnClickListener() {
            public void onClick(View v) {
                if(AppUtils.isNetworkAvailable(getActivity())){
                    loadAssociations(true);
                }else{
                    showRetrySnackbar(getString(R.string.order_download_error_network));
                }
            }
        });

        snackbar.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                snackbar.dismiss();
            }
        }, 10000);
    }
}
