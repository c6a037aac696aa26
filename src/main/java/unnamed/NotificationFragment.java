/*
 * Shows a newest-first notification list that starts from notifications saved on the device and
 * grows with items fetched from "/getnotifications" or posted on the event bus. loadData fetches
 * only when the stored refresh deadline has passed, while pull-to-refresh always fetches. Each
 * fetch first writes a new deadline, then asks for items after the id at the head of the list.
 * onResponse drops items already present, saves and prepends the rest, and then switches between
 * the list and an empty-state message. Making the fragment visible also clears the stored unread
 * counter and hides the shared badge view.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.Request;
import com.squareup.otto.Subscribe;

import com.google.gson.Gson;

import in.oku.broex.BroexApp;
import in.oku.entity.NotificationEntity;
import in.oku.events.NotificationEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends BaseFragment implements ApiCallback {
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private ArrayList<NotificationEntity> notifications;
    private SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created in onCreate rather than onCreateView, and the adapter is handed this
        // same instance, so inserts made later reach the screen through the adapter's notify
        // calls.
        notifications = new ArrayList<>();
        notifications.addAll(loadSavedNotifications());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_layout, container, false);
        // Shows the stored unread count on the shared badge before the user has opened the tab.
        updateNotifBadge();
        toolbar = view.findViewById(R.id.td_toolbar);
        emptyText = view.findViewById(R.id.empty_text_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NotificationAdapter(getActivity(), notifications);
        recyclerView.setAdapter(adapter);
        // This call goes through the deadline check, so it may not send a request; the visibility
        // hint in BaseFragment can also call loadData.
        loadData();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe skips the deadline check and always tries to fetch.
                fetchNotifications();
            }
        });
        setupToolbar();
        return view;
    }

    void setupToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        ImageView backBtn = toolbar.findViewById(R.id.toolbar_back_btn);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getActivity().getString(R.string.notifications));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * AppState.emptyTextView is a static field that can be null. Each branch checks it before
     * use, and when it is null nothing happens.
     */
    private void updateNotifBadge() {
        // The badge shows the count as text, for example 3 shows "3"; a count of 0 or less hides
        // it.
        int notifCount = ConfigDao.getConfigInt(getActivity(), "notif_counter");
        if(notifCount>0){
            if(AppState.emptyTextView!=null){
                AppState.emptyTextView.setText(String.valueOf(notifCount));
                AppState.emptyTextView.setVisibility(View.VISIBLE);
            }
        }else{
            if(AppState.emptyTextView!=null)
                AppState.emptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The super call already runs loadData, so any fetch starts before the counter below is
        // reset.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            ConfigDao.resetConfig(getActivity(),"notif_counter");
            if(AppState.emptyTextView!=null){
                AppState.emptyTextView.setText("0");
                AppState.emptyTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // A missing key reads as 0, so the first call fetches whenever TimeUtils.now() is
        // positive.
        long timeStamp = PrefDataHandler.getInstance().getPrefs().getLong("refressNotifTimestamp", 0);
        if (timeStamp < TimeUtils.now()) {
            fetchNotifications();
        }
    }

    private void fetchNotifications() {
        if (AppUtils.isNetworkAvailable(BroexApp.getAppContext())) {
            // The deadline is written before the request goes out, so even a failed request holds
            // off the next automatic fetch until the deadline passes.
            PrefDataHandler.getInstance().getEditor().putLong("refressNotifTimestamp", TimeUtils.getDeadline());
            PrefDataHandler.getInstance().getEditor().commit();
            requestNotifications();
        } else {
            // When offline, only the spinner is stopped and the deadline is left unchanged.
            hideRefreshing();
        }
    }

    @Subscribe
    public void refreshNotif(NotificationEvent event) {
        // Only "add_entity" events are handled. The item goes to index 0 to keep newest-first
        // order, and the list scrolls so it is visible; this path does not write to
        // NotificationStore.
        if ("add_entity".equals(event.getAction())) {
            notifications.add(0, event.getEntity());
            adapter.notifyItemInserted(0);
            recyclerView.scrollToPosition(0);
        }
    }

    private void hideRefreshing() {
        // The null check covers a fetch that the visibility hint starts before onCreateView has
        // bound the view.
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    private ArrayList<NotificationEntity> loadSavedNotifications() {
        return NotificationStore.getNotifications(getActivity());
    }

    /**
     * Takes the id of element 0, which is the newest because fetched and event items are always
     * prepended; an empty list gives "0".
     */
    private String lastNotificationId() {
        if (notifications.size() > 0) {
            if (notifications.size() > 0) {
                NotificationEntity notEntity = notifications.get(0);
                return notifications.get(0).getId();
            } else if (notifications.size() == 0)
                return String.valueOf(0);
        }
        return String.valueOf(0);
    }

    /**
     * Switches between the message and the list; emptyText and recyclerView are bound in
     * onCreateView.
     */
    void showEmptyState(boolean show, String message) {
        if (show) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setText(message);
        } else {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void requestNotifications() {
        JSONObject params = BroexApp.getAuthParams();
        try {
            // The "fetching" message stays until onResponse or onFailure replaces it.
            showEmptyState(true, getActivity().getString(R.string.fetching_notif));
            params.put("after", lastNotificationId());
            // The endpoint is also passed as a tag, and both callbacks compare getEndpoint() with
            // "/getnotifications" before acting.
            new ApiRequestSender(getContext()).sendRequest("/getnotifications",
                    params,
                    null,
                    "/getnotifications",
                    Request.Priority.IMMEDIATE,
                    "default", this);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public <T> void onStart(ApiResponse<T> apiResponse) {
    }

    @Override
    public <T> void onResponse(ApiResponse<T> apiResponse) {
        try {
            // The body is parsed for every endpoint, but only "/getnotifications" responses are
            // acted on.
            JSONObject response = new JSONObject(apiResponse.getResponseBody());
            if ("/getnotifications".equals(apiResponse.getEndpoint())) {
                // A non-success status leaves the list unchanged but still reaches the spinner and
                // empty-state reset below.
                if (response.getString("status").equals("success")) {
                    JSONArray nArray = response.getJSONArray("resp");
                    ArrayList<NotificationEntity> newNotifs = new ArrayList<>();
                    // The preference "notificationId" holds a pending id. When a new fetched item
                    // carries that id, the key is removed and the local copy is cleared, so the
                    // removal happens at most once per response.
                    String notificationId =   PrefDataHandler.getInstance().getPrefs().getString("notificationId", null);;
                    for (int i = 0; i < nArray.length(); i++) {
                        // Each item has its own try, so one malformed entry is skipped and the
                        // rest are still added.
                        try {
                            JSONObject nobj = nArray.getJSONObject(i);
                            NotificationEntity notif = new Gson().fromJson(nobj.toString(), NotificationEntity.class);
                            // NotificationEntity.equals decides what counts as an item already in
                            // the list.
                            if (!notifications.contains(notif)) {
                                newNotifs.add(notif);
                                if(notificationId!=null&&nobj.getString("id").equals(notificationId)){
                                    PrefDataHandler.getInstance().getEditor().remove("notificationId").commit();
                                    notificationId =    null;
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (!newNotifs.isEmpty()) {
                        // Only the new items are saved. They are inserted at the front in response
                        // order, so newNotifs.get(0) becomes the next lastNotificationId.
                        NotificationStore.saveNotifications(getActivity(), newNotifs);
                        notifications.addAll(0, newNotifs);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs whether or not the status was success.
                hideRefreshing();
                if (notifications.isEmpty()) {
                    showEmptyState(true, getActivity().getString(R.string.no_noti));
                } else {
                    showEmptyState(false, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public <T> void onFailure(ApiResponse<T> apiResponse) {
        // The spinner and empty state are reset. The deadline written before the request stays in place.
        if ("/getnotifications".equals(apiResponse.getEndpoint())) {
            hideRefreshing();
            // Replaces the "fetching" message with the same empty-or-list choice that onResponse
            // makes.
            if (notifications.isEmpty()) {
                showEmptyState(true, getActivity().getString(R.string.no_noti));
            } else {
                showEmptyState(false, "");
            }
        }
    }

}
