/*
 * Shows one association's header (image, name, description, join button) and a paged list of its
 * members, fetched from the /association/getdetails endpoint. onCreateView reads the association
 * id from the arguments, asks for the first page and sets a load-more listener that appends a null
 * placeholder row before asking for the next page. Every reply arrives in onResponse, which tells
 * the details and join endpoints apart by response.getEndpoint(), binds the header only on the
 * first successful details reply, removes the placeholder and appends the new members. The members
 * list is shared with the adapter, so each change to it is followed by the matching notify call.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;

import in.oku.broex.BroexApp;
import in.oku.entity.AssociationEntity;
import in.oku.imagecache.OkuNetworkImage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssociationDetailFragment extends BaseFragment implements ApiCallback{

    /**
     * Kept so onResponse can bind the header into the inflated layout when the reply arrives.
     */
    private View rootView;
    /**
     * Read from the "id" argument and sent as a string with every details and join request.
     */
    private long associationId;
    private RecyclerView membersList;
    private Button joinButton;
    /**
     * Backing list shared with membersAdapter; a trailing null entry marks the loading row added
     * by onLoadMore.
     */
    private ArrayList<AssociationEntity> members;
    private AssociationAdapter membersAdapter;
    /**
     * True until the first successful details reply, so the header is bound once even though later
     * pages use the same endpoint.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.association_detail_fragment, container, false);

        // The arguments bundle must be present or the next line throws; a missing "id" key gives
        // 0.
        Bundle args = this.getArguments();

        associationId = args.getLong("id");
        members = new ArrayList<>();
        joinButton = (Button)rootView.findViewById(R.id.join_association_btn);
        membersList = (RecyclerView) rootView.findViewById(R.id.association_members);

        membersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // First page: skip is 0 because the list is still empty.
        loadMembers(members.size());
        membersAdapter = new AssociationAdapter(getActivity(), ImageCacheManager.getInstance().getCachedImageLoader(getActivity()), members, membersList);
        membersList.setAdapter(membersAdapter);

        membersAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry stands in for the loading row until onResponse or onFailure
                // removes it, and the skip sent below leaves it out: with 10 members loaded the
                // list grows to 11 and the request skips 10.
                members.add(null);
                membersAdapter.notifyItemInserted(members.size() - 1);

                //Load more data for reyclerview
                loadMembers(members.size() - 1);
            }
        });

        return rootView;
    }


    /**
     * Fills the header views from the first details reply; the name's letter avatar is used both
     * while the image loads and if loading fails. The image URL is the IMAGE_BASE_URL string, then
     * "/", then the image path from the reply.
     */
    private void bindHeader(View rootView, String image, String name, String description, String joinStatus){
        OkuNetworkImage propImage = rootView.findViewById(R.id.association_image);
        // Clears any click listener so tapping the header image does nothing.
        propImage.setOnClickListener(null);
        LetterAvatarDrawable ld = LetterAvatarDrawable.ofName(name);
        propImage.setDefaultImageResId(ld);
        String baseUrl = getActivity().getResources().getString(R.string.IMAGE_BASE_URL) + "/";
        propImage.loadImage(baseUrl + image, ImageCacheManager.getInstance().getCachedImageLoader(getActivity()));
        propImage.setErrorImageResId(ld);
        ((TextView)(rootView.findViewById(R.id.association_name))).setText(name);
        ((TextView)(rootView.findViewById(R.id.association_details))).setText(description);
        updateJoinButton(joinStatus, this.joinButton);
    }


    /**
     * Maps the server's join status to the button: "0" offers joining, "1" shows a pending request
     * and "2" shows membership, and the last two clear the click listener so the join cannot be
     * sent again. A null status or any other value leaves the button's text and listener
     * unchanged.
     */
    private void updateJoinButton(String joinStatus, Button joinButton){
        if(joinStatus != null){
            switch (joinStatus){
                case "0":
                    joinButton.setText("Join Association");
                    joinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            joinAssociation();
                        }
                    });
                    break;
                case "1":
                    joinButton.setText("Request Sent");
                    joinButton.setOnClickListener(null);
                    break;
                case "2":
                    joinButton.setText("Joined");
                    joinButton.setOnClickListener(null);
                    break;
            }
        }
    }


    /**
     * Sends the auth parameters plus association_id to the join endpoint; onResponse handles the
     * reply and switches the button to the pending state on success. An exception while building
     * or sending the request is reported and shown as a toast.
     */
    private void joinAssociation(){
        JSONObject authParams = BroexApp.getAuthParams();
        try {
            authParams.put("association_id", String.valueOf(this.associationId));
            ApiRequestSender apiRequestSender = new ApiRequestSender(getContext());
            apiRequestSender.sendRequest("/association/join_association", authParams
                    , null, "/association/join_association", Request.Priority.HIGH, "default", this);
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.report(e);
            Toast.makeText(getContext(), getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Requests one page of details and members, with skip set to the number of real members
     * already shown. Errors raised while building the request are reported and shown as a toast; a
     * failed response goes to onFailure instead.
     */
    private void loadMembers(int skip){
        JSONObject authParams = BroexApp.getAuthParams();
        try {
            authParams.put("association_id", String.valueOf(this.associationId));
            authParams.put("skip", String.valueOf(skip));
            ApiRequestSender apiRequestSender = new ApiRequestSender(getContext());
            apiRequestSender.sendRequest("/association/getdetails", authParams
                    , null, "/association/getdetails", Request.Priority.HIGH, "default", this);
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.report(e);
            Toast.makeText(getContext(), getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Handles replies for both endpoints; a parse error or missing key is reported and shown as a
     * toast, and any rows added before it stay in the list.
     */
    @Override
    public <T> void onResponse(ApiResponse<T> response) {
        try{
            JSONObject rootObject = new JSONObject(response.getResponseBody());

            if("/association/join_association".equals(response.getEndpoint())){
                // Only a success status changes the button; any other status is ignored without a
                // message.
                if(rootObject.getString("status").equals("success")){
                    updateJoinButton("1", this.joinButton);
                }
            }

            if("/association/getdetails".equals(response.getEndpoint())) {
                if (rootObject.getString("status").equals("success")) {
                    JSONObject object = rootObject.getJSONObject("resp");

                    // The status passed to the header comes from the nested resp object, not the
                    // top-level status checked above.
                    if(firstLoad) {
                        firstLoad = false;
                        bindHeader(this.rootView, object.getString("image"), object.getString("name"), object.getString("description"), object.getString("status"));
                    }
                    JSONArray rows = object.getJSONArray("members");

                    //Removing Progress View
                    if(this.members.size()>0) {
                        // Drops the last entry, which on later pages is the null loading row added
                        // by onLoadMore; on the first page the list is empty and nothing is
                        // removed.
                        this.members.remove(this.members.size() - 1);
                        // After the removal size() equals the removed row's old index; for example
                        // 11 entries become 10 and position 10 is reported.
                        this.membersAdapter.notifyItemRemoved(this.members.size());
                    }

                    // Each row needs every key read here, and one missing key throws and skips the
                    // rest of the page. The boolean passed to each entity is always false.
                    for(int i=0; i<rows.length(); i++){
                        JSONObject row = rows.getJSONObject(i);
                        AssociationEntity ent = new AssociationEntity(row.getLong("user_id"), row.getString("name")
                                , row.getString("degree"), row.getString("level"), row.getString("joined_at")
                                , row.getString("recognised_by"), false, row.getString("rating"));
                        this.members.add(ent);
                        this.membersAdapter.notifyItemInserted(this.members.size() - 1);
                    }
                    // Lets the adapter call onLoadMore again; this line runs only after a
                    // successful details reply, and onFailure does the same after a failure.
                    membersAdapter.resetLoading();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.report(e);
            Toast.makeText(getContext(), getString(R.string.error_occurred_load), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public <T> void onStart(ApiResponse<T> response) {

    }

    @Override
    public <T> void onFailure(ApiResponse<T> response) {
        if("/association/getdetails".equals(response.getEndpoint())) {
            // The last entry is removed only when it is the null loading row, so a failed first
            // page leaves the list as it is.
            if(!members.isEmpty() && members.get(members.size() - 1) == null) {
                members.remove(members.size() - 1);
                membersAdapter.notifyItemRemoved(members.size());
            }
            membersAdapter.resetLoading();
        }
        // The toast is shown for a failure of either endpoint.
        Toast.makeText(getContext(), getString(R.string.error_occurred_load), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only requests tagged with the details endpoint are cancelled; join requests are not
        // named here.
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/association/getdetails");
    }
}
