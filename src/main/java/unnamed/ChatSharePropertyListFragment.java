/*
 * Shows a paged list of stored properties of one type, taken from the "mtype" argument, through a
 * ListingsAdapter that also gets the "user_id" and "user_name" arguments. The first page loads at
 * once in onCreateView, and later pages load on a PropertyLoadTask when the list asks for more.
 * Each page starts at the current list size, so loads continue in order. A @Subscribe handler for
 * PropertyEvent edits the same list the adapter shows, for deletes, updates and image-count
 * changes, and then notifies the adapter.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.squareup.otto.Subscribe;

import in.oku.UIcomponent.OkuDownListView;
import in.oku.entity.PropertyEntity;
import in.oku.events.PropertyEvent;

import java.util.ArrayList;

public class ChatSharePropertyListFragment extends BaseFragment{

    private OkuDownListView listView;
    private ListingsAdapter adapter;
    private String mediaType;
    private TextView emptyText;
    private ArrayList<PropertyEntity> properties = new ArrayList<>();
    private String userId, userName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_other_listing, container, false);
        // Arguments must be present and "mtype" must be non-null, because the value is used
        // directly with equalsIgnoreCase below.
        mediaType = getArguments().getString("mtype");
        userId = getArguments().getString("user_id");
        userName = getArguments().getString("user_name");
        listView = (OkuDownListView) contentView.findViewById(R.id.listView);
        LinearLayout emptyView = (LinearLayout) contentView.findViewById(R.id.empty_list_view);
        emptyText = (TextView) contentView.findViewById(R.id.no_data_text);
        if(mediaType.equalsIgnoreCase("inventory")) {
            emptyText.setText("No Inventory added yet");
        } else {
            emptyText.setText("No Requirement added yet");
        }
        listView.setEmptyView(emptyView);
        // The first page loads on the calling thread with offset 0, because the list is still
        // empty at that point.
        properties.addAll(loadProperties());
        // The adapter gets the same list object, so every add, set or remove below shows up after
        // notifyDataSetChanged.
        adapter = new ListingsAdapter(getActivity(), properties, mediaType, userId, userName);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new OkuDownListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new PropertyLoadTask().execute();
            }
        });
        return contentView;
    }

    /**
     * The offset is the number of rows already held, so with 20 loaded the next request starts at
     * offset 20.
     */
    private ArrayList<PropertyEntity> loadProperties() {
        ArrayList<PropertyEntity> loadProperties = new ArrayList<>();
        loadProperties.addAll(PropertyDao.getPropertiesPage(getActivity(), mediaType, properties.size()));
        return loadProperties;
    }

    @Subscribe
    public void propertyEvent(PropertyEvent event) {
        PropertyEntity entity = event.getPropertyEntity();
        if (entity != null) {
            String propId = entity.getPropId();
            // Every matching row is deleted from PropertyDao by its local id and removed from the
            // list. The i-- keeps the loop from skipping the element that moves into the freed
            // index.
            if ("delete".equals(event.getActionType())) {
                for (int i = 0; i < properties.size(); i++) {
                    PropertyEntity property = properties.get(i);
                    // Match by server id when the listed item has one, else by local id
                    if((!TextUtils.isEmpty(property.getPropId()))?
                            (property.getPropId().equals(propId)):
                            (entity.getId() == property.getId())) {
                        PropertyDao.deleteById(getActivity(), property.getId());
                        properties.remove(i);
                        i--;
                        // These checks use exact case-sensitive type strings, unlike the
                        // equalsIgnoreCase used in onCreateView, and the text changes only once
                        // the list is empty.
                        if (properties.size() == 0 && mediaType.equals("inventory")) {
                            emptyText.setText("NO INVENTORY");
                        } else if (properties.size() == 0 && mediaType.equals("requirement")) {
                            emptyText.setText("NO REQUIREMENT");
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("update".equals(event.getActionType())) {
                // An event with a server id replaces the first row with that id. Otherwise the
                // first row with the same local id is replaced by the event's entity.
                if(!TextUtils.isEmpty(propId)) {
                    for (PropertyEntity property : properties) {
                        if(propId.equals(property.getPropId())) {
                            int index = properties.indexOf(property);
                            if (index >= 0) {
                                properties.set(index, entity);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                } else {
                    for (PropertyEntity property : properties) {
                        if(entity.getId() == property.getId()) {
                            int index = properties.indexOf(property);
                            if (index >= 0) {
                                properties.set(index, entity);
                                adapter.notifyDataSetChanged();
                            }
                            break;

                        }
                    }
                }
            } else if ("updateImageCount".equals(event.getActionType())) {
                // Rows are matched only by local id here, and only the image count is copied into
                // the row already in the list.
                for (PropertyEntity property : properties) {
                    if(entity.getId() == property.getId()) {
                        int index = properties.indexOf(property);
                        if (index >= 0) {
                            properties.get(index).setNoOfImage(entity.getNoOfImage());
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    class PropertyLoadTask extends AsyncTask<Void, Void, ArrayList<PropertyEntity>> {

        private PropertyLoadTask() {
        }

        @Override
        protected ArrayList<PropertyEntity> doInBackground(Void... params) {
            return loadPropertiesInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList<PropertyEntity> newProperties) {
            showProperties(newProperties);
        }

        protected ArrayList<PropertyEntity> loadPropertiesInBackground(Void... params) {
            // A cancelled task returns null, which showProperties accepts without adding anything.
            if (isCancelled()) return null;
            return loadProperties();
        }

        /**
         * This runs from onPostExecute on the main thread, so it can change the adapter's list and
         * views. Empty or null results still refresh the empty text and end the loading state.
         */
        protected void showProperties(ArrayList<PropertyEntity> newProperties) {
            if(newProperties != null && !newProperties.isEmpty())
                properties.addAll(newProperties);
            if(mediaType.equalsIgnoreCase("inventory")) {
                emptyText.setText("NO INVENTORY");
            } else {
                emptyText.setText("NO REQUIREMENT");
            }
            listView.setFooterText("");
            adapter.notifyDataSetChanged();
            listView.finishLoading();
        }

        @Override
        protected void onCancelled() {
            // Loading is finished here as well, so a cancelled task does not leave the list
            // waiting forever.
            listView.finishLoading();
        }
    }
}
