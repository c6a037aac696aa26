/*
 * Shows the user's rated cards in a vertical list fetched from the server with the app's auth
 * parameters. onCreateView inflates the layout and builds an empty list with its adapter,
 * onActivityCreated looks up the views, and each onResume binds the adapter, clears the list and
 * sends a new request. The fragment is its own callback: a response whose tag matches the cards
 * endpoint is parsed into the shared list, and onDestroy cancels requests with that tag.
 */
package in.oku.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.broex.BroexApp;
import in.oku.broex.R;
import in.oku.entity.GetRatedCardEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.ApiCallback;
import unnamed.BaseFragment;
import unnamed.ErrorReporter;
import unnamed.RatedCardAdapter;
import com.android.volley.Request;
import unnamed.VolleyRequestManager;

public class GetRatedActivityFragment extends BaseFragment implements ApiCallback {

  View rootView;
  /**
   * Handed to the adapter in initList and only ever cleared and refilled, never reassigned, so
   * notifyDataSetChanged shows the current contents.
   */
  List<GetRatedCardEntity> cards;
  RatedCardAdapter adapter;
  RecyclerView recyclerView;
  ProgressBar progressBar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_rated_designs, container, false);

    initList();
    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    initViews();
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    setupListeners();
    // Runs on every resume, so coming back to this screen reloads the list; it uses recyclerView,
    // so initViews must already have run in onActivityCreated.
    setupRecyclerView();
  }

  public void initViews() {
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
  }

  public void initList() {
    cards = new ArrayList<>();
    adapter = new RatedCardAdapter(getActivity(), cards);
  }

  public void setupListeners() {

  }

  public void setupRecyclerView() {
    recyclerView.setHasFixedSize(true);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(adapter);
    // Cleared before fetching so old cards are not shown alongside the reply; parseCards clears
    // again just before it fills the list.
    cards.clear();
    fetchRatedCards();
  }

  private void fetchRatedCards() {
    // The auth parameters make up the whole body, and the endpoint string is passed a second time;
    // onResponse, onFailure and onDestroy compare tags against that same string.
    JSONObject jsonObject = BroexApp.getAuthParams();
    new ApiRequestSender(getActivity()).sendRequest(
        "/user/practions/v1", jsonObject, null, "/user/practions/v1",
        Request.Priority.IMMEDIATE, "default", this);
  }

  private void parseCards(JSONObject jsonObject) {
    try {
      // A missing key throws at that card. Cards added before it stay in the list, and the views
      // are switched, the adapter notified and an error shown.
      JSONObject resObj = jsonObject.getJSONObject("resp");
      JSONArray cardArray = resObj.getJSONArray("cards");
      // Each reply replaces the list: three cards from the server leave exactly three entries,
      // whatever was shown before.
      cards.clear();
      for (int i = 0; i < cardArray.length(); i++) {
        JSONObject cardObject = cardArray.getJSONObject(i);
        // Server keys map onto the entity as t to designer name, bt to status, i to url and dl to
        // designer url.
        String designerName = cardObject.getString("t");
        String status = cardObject.getString("bt");
        String url = cardObject.getString("i");
        String designerUrl = cardObject.getString("dl");
        GetRatedCardEntity getRatedCardEntity = new GetRatedCardEntity(designerName, status, url, designerUrl);
        cards.add(getRatedCardEntity);
      }
      progressBar.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      adapter.notifyDataSetChanged();
    } catch (JSONException e) {
      e.printStackTrace();
      progressBar.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      adapter.notifyDataSetChanged();
      Toast.makeText(getContext(), getString(R.string.common_error), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public <T> void onStart(ApiResponse<T> response) {

  }

  @Override
  public <T> void onResponse(ApiResponse<T> response) {
    // Any exception, including a body that is not valid JSON, is reported and shown as a generic
    // error toast.
    try {
      JSONObject res = new JSONObject(response.getResponseBody());
      if (response.getTag().equals("/user/practions/v1")) {
        parseCards(res);
      }
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.report(e);
      Toast.makeText(getContext(), getString(R.string.common_error), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public <T> void onFailure(ApiResponse<T> response) {
    if (response.getTag().equals("/user/practions/v1")) {
      // On failure only the progress bar is hidden; the list view's visibility is left unchanged.
      progressBar.setVisibility(View.GONE);
      Toast.makeText(getActivity(), "No Internet connection.", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels outstanding requests tagged with the cards endpoint when the fragment goes away.
    VolleyRequestManager.getInstance(getActivity()).cancelRequests("/user/practions/v1");
  }
}
