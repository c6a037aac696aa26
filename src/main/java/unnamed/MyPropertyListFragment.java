/*
 * Lists the user's own properties of one kind, taken from the "mtype" argument, in a RecyclerView
 * split by "Fresh Listing" and "Stale Listing" header rows and closed by a "Footer" row. The
 * header and footer rows are PropertyEntity objects told apart only by their type string.
 * loadProperties builds the first page while the view is created, and LoadMoreTask appends further
 * stale pages when the scroll listener reports the end of the list. propActionHandlerEvent edits
 * the same list in place for refresh, delete, update and image-count events, pairing each change
 * with an adapter notification. With no rows, an empty view with an add button replaces the list.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.squareup.otto.Subscribe;

import in.oku.broex.AddPropertyActivity;
import in.oku.broex.R;
import in.oku.entity.PropertyEntity;
import in.oku.events.PropertyEvent;

import java.util.ArrayList;

public class MyPropertyListFragment extends BaseFragment {

    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private MyPropertyListAdapter adapter;
    private TextView emptyTextView;
    private Button actionButton;
    /**
     * Fresh rows loaded so far; loadProperties only checks it for 0, so the fresh part is fetched
     * once, on the first call.
     */
    private int freshOffset = 0;
    /**
     * Stale rows loaded so far; it is the offset of the next stale page, and while it is 0 the
     * "Stale Listing" header has not been added yet.
     */
    private int staleOffset = 0;
    private String propertyType;
    private LoadingDialog imageLoader;

    private EndlessScrollListener endlessScrollListener;

    /**
     * Handed to the adapter as the same instance, so every change here must be followed by a
     * matching notify call before the RecyclerView sees it.
     */
    private ArrayList<PropertyEntity> properties = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_property2, container, false);
        imageLoader = new LoadingDialog(getContext());
        // The arguments must carry "mtype"; it is later compared case-insensitively with
        // "inventory" to pick the empty-state texts.
        propertyType = getArguments().getString("mtype");
        recyclerView = rootView.findViewById(R.id.propRecyclerView);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        emptyTextView = rootView.findViewById(R.id.desc_txt);
        actionButton = rootView.findViewById(R.id.action_btn);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddPropertyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("source", "myInvReq");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_move);
            }
        });

        // The first page is loaded synchronously here, with onCreate true, so the fresh rows and
        // the first stale page arrive together.
        properties.addAll(loadProperties(true));

        if (properties.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            showEmptyState();
        } else {
            // The footer goes last, and onLoaded inserts later pages at size - 1 so that it stays
            // there; it is only added when there are rows.
            PropertyEntity entity = new PropertyEntity();
            entity.setType("Footer");
            properties.add(entity);

            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            ImageView backButton = rootView.findViewById(R.id.backBtn);
            backButton.setOnClickListener(backClickListener);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new BottomSpacingDecoration(4));
            adapter = new MyPropertyListAdapter(getActivity(), properties, propertyType, imageLoader);
            TableRow filterButtonLayout = rootView.findViewById(R.id.layoutFilterBtn);
            TextView filterHeaderText = rootView.findViewById(R.id.propList_filterText);
            ImageView filterIcon = rootView.findViewById(R.id.propList_FilterBtn);
            ImageView clearFilterIcon = rootView.findViewById(R.id.clearFilterBtn);
            adapter.setControls(filterButtonLayout, filterHeaderText, filterIcon, clearFilterIcon);
            recyclerView.setAdapter(adapter);
            // Each end-of-list callback starts a new LoadMoreTask; its onLoaded calls resetLoading
            // so the next page can be requested.
            endlessScrollListener = new EndlessScrollListener(linearLayoutManager, new EndlessScrollListener.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    new LoadMoreTask().execute();
                }
            });
            recyclerView.addOnScrollListener(endlessScrollListener);
        }
        return rootView;
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        // Any type other than "inventory", in any letter case, gets the requirement texts.
        if (propertyType.equalsIgnoreCase("inventory")) {
            emptyTextView.setText("Fellow Brokers are looking out. Add Inventory now.");
            actionButton.setText("Add Inventory");
        } else {
            emptyTextView.setText("Let Inventory Brokers reach to you, Add Requirement now.");
            actionButton.setText("Add Requirement");
        }
    }


    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };


    @Subscribe
    public void propActionHandlerEvent(PropertyEvent event) {
        PropertyEntity property = event.getPropertyEntity();
        if (property != null) {
            // Each row with the event's propId is removed and the event's property is put at index
            // 1, under a "Fresh Listing" header, which is inserted at 0 first when the list does
            // not start with one. For example, refreshing B in [Fresh, A, Stale, B, Footer] gives
            // [Fresh, B, A, Stale, Footer].
            if ("refresh".equals(event.getActionType())) {
                for (int i = 0; i < properties.size(); i++) {
                    PropertyEntity localProperty = properties.get(i);
                    if (property.getPropId().equals(localProperty.getPropId())) {
                        properties.remove(i);
                        adapter.notifyItemRemoved(i);

                        if ("Fresh Listing".equals(properties.get(0).getType())) {
                            properties.add(1, property);
                            adapter.notifyItemInserted(1);
                        } else {

                            PropertyEntity header = new PropertyEntity();
                            header.setType("Fresh Listing");
                            properties.add(0, header);
                            adapter.notifyItemInserted(0);

                            properties.add(1, property);
                            adapter.notifyItemInserted(1);
                        }

                    }

                    // A "Stale Listing" header right before the footer has no stale rows left and
                    // is dropped, so the example above ends as [Fresh, B, A, Footer]. With fewer
                    // than two rows the get throws, and the exception is caught and printed.
                    try {
                        if ("Stale Listing".equals(properties.get(properties.size() - 2).getType()) && properties.size() >= 2) {
                            properties.remove(properties.size() - 2);
                            adapter.notifyItemRemoved(properties.size() - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                recyclerView.scrollToPosition(0);

            } else if ("delete".equals(event.getActionType())) {
                // Rows are counted while matches are removed, so that headers left with no rows
                // under them can be taken out afterwards.
                int freshNewProperties = 0;
                int staleNewProperties = 0;
                int freshHeaderPosition = -1;
                int staleHeaderPosition = -1;

                for (int i = 0; i < properties.size(); i++) {
                    Long freshDate = TimeUtils.daysAgo(3);
                    Long staleDate = TimeUtils.daysAgo(6);
                    PropertyEntity localProperty = properties.get(i);
                    // A row is matched by propId when it has one, else by id.
                    if (!TextUtils.isEmpty(localProperty.getPropId()) ? property.getPropId().equals(localProperty.getPropId()) : property.getId() == localProperty.getId()) {
                        properties.remove(i);
                        adapter.notifyItemRemoved(i);
                        // Steps back one place because the removal shifted the next row into index
                        // i, which would otherwise be skipped.
                        i = i - 1;

                    } else if ("Fresh Listing".equals(localProperty.getType())) {
                        freshHeaderPosition = i;
                    } else if ("Stale Listing".equals(localProperty.getType())) {
                        staleHeaderPosition = i;
                    } else if ("Footer".equals(localProperty.getType())) {
                        // footer rows are not counted
                    } else {
                        boolean stale;
                        // Lease rows are stale when older than either the daysAgo(3) or the
                        // daysAgo(6) cutoff; other rows only by daysAgo(6).
                        if ((localProperty.getDType()).equals("lease")) {
                            stale = localProperty.getTimestamp() < freshDate || localProperty.getTimestamp() < staleDate;
                        } else {
                            stale = localProperty.getTimestamp() < staleDate;
                        }
                        // Only rows with a null type are counted, since header and footer rows
                        // carry a type.
                        if (localProperty.getType() == null && stale) {
                            staleNewProperties = staleNewProperties + 1;
                        } else if (localProperty.getType() == null) {
                            freshNewProperties = freshNewProperties + 1;
                        }
                    }
                }

                // The fresh header goes only if no fresh rows remain and it is still first.
                // Removing it shifts the rows after it up one, so a stale header at 3 moves to 2.
                if (freshNewProperties == 0 && freshHeaderPosition != -1 && "Fresh Listing".equals(properties.get(0).getType())) {
                    properties.remove(freshHeaderPosition);
                    adapter.notifyItemRemoved(freshHeaderPosition);
                    if (staleHeaderPosition > freshHeaderPosition) staleHeaderPosition = staleHeaderPosition - 1;
                }

                if (staleNewProperties == 0 && staleHeaderPosition != -1) {
                    properties.remove(staleHeaderPosition);
                    adapter.notifyItemRemoved(staleHeaderPosition);
                }
                // Only the footer is left, so the empty view is shown in place of the list.
                if (properties.size() == 1 && properties.get(0).getType().equals("Footer")) {
                    adapter.notifyDataSetChanged();
                    showEmptyState();
                }

            } else if ("update".equals(event.getActionType())) {
                // The first row matching by propId, or by id when the event's property has no
                // propId, is replaced by the event's object; break ends the search after that
                // match.
                if (!TextUtils.isEmpty(property.getPropId())) {
                    for (PropertyEntity localProperty : properties) {
                        if (property.getPropId().equals(localProperty.getPropId())) {
                            int posToReplace = properties.indexOf(localProperty);
                            if (posToReplace >= 0) {
                                properties.set(posToReplace, property);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                } else {
                    for (PropertyEntity localProperty : properties) {
                        if (property.getId() == localProperty.getId()) {
                            int posToReplace = properties.indexOf(localProperty);
                            if (posToReplace >= 0) {
                                properties.set(posToReplace, property);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            } else if ("updateImageCount".equals(event.getActionType())) {
                // Matched by id only; just the image count is copied onto the existing row, which
                // keeps all its other fields.
                for (PropertyEntity localProperty : properties) {
                    if (property.getId() == localProperty.getId()) {
                        int posToReplace = properties.indexOf(localProperty);
                        if (posToReplace >= 0) {
                            properties.get(posToReplace).setNoOfImage(property.getNoOfImage());
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Loads the next stale page in the background and applies it on the main thread in
     * onPostExecute.
     */
    class LoadMoreTask extends AsyncTask<Void, Void, ArrayList<PropertyEntity>> {

        @Override
        protected ArrayList<PropertyEntity> doInBackground(Void... voids) {
            // A task cancelled before it starts returns no page.
            if (isCancelled()) {
                return null;
            }
            return loadProperties(false);
        }

        @Override
        protected void onPostExecute(ArrayList<PropertyEntity> propertyEntities) {
            onLoaded(propertyEntities);
        }

        @Override
        protected void onCancelled() {
        }

        protected void onLoaded(ArrayList<PropertyEntity> loadedProperties) {
            // Resetting first lets the scroll listener ask again even when this page came back
            // empty.
            endlessScrollListener.resetLoading();
            if (loadedProperties != null && !loadedProperties.isEmpty()) {
                // New rows go in at size - 1, ahead of the footer, so the footer stays
                // last, e.g. with 10 entries they start at index 9.
                properties.addAll(properties.size() - 1, loadedProperties);
            }
            if (properties.size() <= 0) {
                if (propertyType.equalsIgnoreCase("inventory")) {
                    emptyTextView.setText("Fellow Brokers are looking out. Add Inventory now.");
                    actionButton.setText("Add Inventory");
                } else {
                    emptyTextView.setText("Let Inventory Brokers reach to you, Add Requirement now.");
                    actionButton.setText("Add Requirement");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * With onCreate true and no fresh rows loaded yet, it fetches the fresh rows and puts a "Fresh
     * Listing" header in front of them when there are any. It then always queries stale rows from
     * staleOffset with a page size of 20, adding "Stale Listing" only before the first non-empty
     * stale page. For example, 3 fresh and 20 stale rows give [Fresh, f1–f3, Stale, s1–s20],
     * leaving the offsets at 3 and 20.
     */
    private ArrayList<PropertyEntity> loadProperties(boolean onCreate) {
        ArrayList<PropertyEntity> loadedProperties = new ArrayList<>();
        if (freshOffset == 0 && onCreate) {

            ArrayList<PropertyEntity> propertyEntities4 = PropertyDao.getPropertyList(getActivity(), propertyType, true, 0);
            loadedProperties.addAll(propertyEntities4);
            if (loadedProperties.size() > 0) {
                PropertyEntity freshListingheader = new PropertyEntity();
                freshListingheader.setType("Fresh Listing");
                loadedProperties.add(0, freshListingheader);
            }
            freshOffset = freshOffset + propertyEntities4.size();
        }

        ArrayList<PropertyEntity> propertyEntities1 = PropertyDao.queryPropertyList(getActivity(), propertyType, false, staleOffset, 20);

        if (propertyEntities1.size() > 0 && staleOffset == 0) {
            PropertyEntity staleListingheader = new PropertyEntity();
            staleListingheader.setType("Stale Listing");
            loadedProperties.add(staleListingheader);
        }
        loadedProperties.addAll(propertyEntities1);
        // Advances by the number of rows returned, so an empty page leaves the offset, and the
        // pending stale header, as they were.
        staleOffset = staleOffset + propertyEntities1.size();
        return loadedProperties;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.dismissLoadingDialog();
        // On destroy it closes the adapter's loading dialog, if the list was built, and cancels
        // Volley requests tagged with this path.
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/property/copyshare/v1");
    }
}
