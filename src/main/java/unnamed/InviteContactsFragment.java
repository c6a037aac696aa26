/*
 * Lists contacts from ContactDao.searchContacts for inviting, with a filter box, paged loading
 * through OkuDownListView, and a button that fetches invite text from the server and shares it
 * through WhatsApp. One contacts list is shared with InviteContactAdapter. The first load, filter
 * changes, the select-all button and ContactLoadTask all rewrite it and then call
 * notifyDataSetChanged. ContactLoadTask records the list size and the query before it runs. It
 * appends its page only if neither has changed by the time it finishes, so an edit made during a
 * load does not mix stale rows into the list.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.volley.Request;

import com.google.android.material.snackbar.Snackbar;

import in.oku.UIcomponent.OkuDownListView;
import in.oku.UIcomponent.OkuSaucerProgress;
import in.oku.broex.BroexApp;
import in.oku.entity.BrokerEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteContactsFragment extends BaseFragment implements View.OnClickListener {

    private OkuDownListView listView;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<BrokerEntity> contacts = new ArrayList<BrokerEntity>();
    private InviteContactAdapter adapter;
    private TextView emptyView;
    private OkuSaucerProgress progressView;
    private LinearLayout progressLayout, contentLayout;
    /**
     * The last trimmed filter text; select-all reuses it, and each ContactLoadTask copies it to
     * detect filter changes.
     */
    private String query = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_refer_contact, container, false);

        View whatsapp = view.findViewById(R.id.whatsapp_send);
        whatsapp.setOnClickListener(null);

        View tvSelect = view
                .findViewById(R.id.send_select_all);
        tvSelect.setOnClickListener(InviteContactsFragment.this);

        listView = (OkuDownListView) view.findViewById(R.id.listview_content);
        emptyView = (TextView) view.findViewById(R.id.no_data_text);
        emptyView.setOnClickListener(null);

        listView.setEmptyView(emptyView);
        progressView = (OkuSaucerProgress) view
                .findViewById(R.id.progress_view);
        progressLayout = (LinearLayout) view
                .findViewById(R.id.loadProgress);
        contentLayout = (LinearLayout) view
                .findViewById(R.id.layout_content);

        view.findViewById(R.id.sms_send).setOnClickListener(this);

        Bundle bundle = getArguments();
        String source = null;
        // The "source" argument falls back to "m" and is only passed on to the adapter.
        if (bundle != null) {
            source = bundle.getString("source");
        }
        // Default source when none was passed in
        if (source == null) source = "m";
        // The first page is read synchronously with the progress animation. The ContactLoadTask
        // started at the end of this method then continues from however many rows this returned.
        contacts.addAll(loadContacts(0, query, true));
        if (contacts.isEmpty()) {
            emptyView.setText("No contact found to invite.");
        }
        adapter = new InviteContactAdapter(getActivity(), contacts, source, emptyView);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new OkuDownListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each load-more request starts a fresh task, since an AsyncTask instance can be
                // executed only once.
                new ContactLoadTask().execute();
            }
        });

        ((EditText) view.findViewById(R.id.filter_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering reloads page 0 on the UI thread without the progress animation. Any
                // task still running will then see a changed query or size and drop its result.
                contacts.clear();
                query = s.toString().trim();
                ArrayList<BrokerEntity> loadedContacts = loadContacts(0, query, false);
                if (loadedContacts.isEmpty()) {
                    emptyView.setText("No contact found to invite.");
                }
                contacts.addAll(loadedContacts);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        new ContactLoadTask().execute();

        return view;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.send_select_all:
                // Reloads page 0 for the current query, with the progress animation, replacing
                // whatever pages were appended.
                contacts.clear();
                contacts.addAll(loadContacts(0, query, true));
                adapter.notifyDataSetChanged();
                break;

            case R.id.sms_send:
                final LoadingDialog dialog = new LoadingDialog(getActivity());
                // Without a network the tap does nothing and shows no message.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    dialog.show();
                    JSONObject params = BroexApp.getAuthParams();

                    try {
                        new ApiRequestSender(getActivity()).sendRequest("/v1/getInviteMessage",
                                params, null, "/v1/getInviteMessage", Request.Priority.NORMAL, "default", new ApiCallback() {
                                    @Override
                                    public <T> void onResponse(ApiResponse<T> response) {
                                        try {
                                            dialog.hide();
                                            JSONObject jsonObject = new JSONObject(response.getResponseBody());
                                            // A reply is used only when "status" is "success"; the
                                            // invite text comes from "resp".
                                            if (jsonObject.getString("status").equals("success")) {
                                                String smsBody = jsonObject.getString("resp");
                                                Intent waIntent = new Intent(Intent.ACTION_SEND);
                                                waIntent.setType("text/plain");
                                                try {
                                                    // getPackageInfo throws NameNotFoundException when
                                                    // WhatsApp is missing, which turns into the snackbar
                                                    // below instead of a share.
                                                    getActivity().getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                                                    waIntent.setPackage("com.whatsapp");
                                                    waIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
                                                    startActivity(waIntent);
                                                } catch (PackageManager.NameNotFoundException e) {
                                                    e.printStackTrace();
                                                    Snackbar.make(contentLayout, "WhatsApp not Installed", Snackbar.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Snackbar.make(contentLayout, getString(R.string.server_error), Snackbar.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ErrorReporter.logException(e);
                                        }

                                    }

                                    @Override
                                    public <T> void onFailure(ApiResponse<T> response) {
                                        dialog.hide();
                                        Snackbar.make(contentLayout, getString(R.string.server_error), Snackbar.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public <T> void onStart(ApiResponse<T> response) {

                                    }
                                });
                    } catch (Exception e) {
                        // Covers exceptions thrown while sending the request itself; the callbacks
                        // handle failures after that.
                        dialog.hide();
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                }
                break;
        }
    }

    /**
     * Runs the search on the calling thread. The task calls it from a background thread with
     * showProgress false, so only UI-thread callers touch the progress and content views.
     */
    private ArrayList<BrokerEntity> loadContacts(int page, String query, boolean showProgress) {
        if (showProgress) {
            progressLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            progressView.setProgress(0);
            progressView.startAnimating();
        }
        ArrayList<BrokerEntity> loadedContacts = ContactDao.searchContacts(getActivity(), page, query);
        if (showProgress) {
            progressView.stopAnimating();
            // After the search, the bar is set to 81 and animated again. Its completion listener
            // swaps the content back in, so the list stays hidden until that animation completes.
            progressView.setProgress(81);
            progressView.setOnCompletionListener(new OkuSaucerProgress.CompletionListener() {
                @Override
                public void onComplete() {
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    progressView.stopAnimating();
                }
            });
            progressView.startAnimating();
        }
        return loadedContacts;
    }

    class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<BrokerEntity>> {

        private int offset;
        private String taskQuery;

        private ContactLoadTask() {
        }

        @Override
        protected ArrayList<BrokerEntity> doInBackground(Void... params) {
            return loadMoreContacts(params);
        }

        @Override
        protected void onPostExecute(ArrayList<BrokerEntity> newContacts) {
            showContacts(newContacts);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both values are taken on the UI thread before the background work starts, giving
            // showContacts a fixed baseline to compare against.
            offset = contacts.size();
            taskQuery = query;
        }

        protected ArrayList<BrokerEntity> loadMoreContacts(Void... params) {
            // A cancelled task returns null. When an AsyncTask is cancelled, onCancelled runs
            // instead of onPostExecute.
            if (isCancelled()) return null;
            // The count taken before the task started is passed as the page argument, so with 20
            // contacts shown the query continues from 20.
            return loadContacts(offset, taskQuery, false);
        }

        protected void showContacts(ArrayList<BrokerEntity> newContacts) {
            // The empty message is set from the list as it stands before any new rows are
            // appended.
            if (contacts.isEmpty()) {
                emptyView.setText("No contact found to invite.");
            }
            // Rows are appended only when the query is unchanged and no other load has altered the
            // list since onPreExecute. Example: a task starts at 20 rows, then the user types, the
            // list is cleared and refilled, and the query differs, so the result is dropped.
            if (newContacts != null && !newContacts.isEmpty()
                    && taskQuery.equals(query) && offset == contacts.size())
                contacts.addAll(newContacts);
            adapter.notifyDataSetChanged();
            // The list's load-more state is reset on every outcome, including an empty or dropped
            // page and cancellation.
            listView.finishLoading();
        }

        @Override
        protected void onCancelled() {
            listView.finishLoading();
        }
    }
}
