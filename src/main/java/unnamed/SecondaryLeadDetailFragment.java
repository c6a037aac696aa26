/*
 * Shows one secondary lead. It takes a lead entity and/or id from the fragment arguments, loads
 * the lead detail from the server and fills the layout from the reply. onActivityCreated reads a
 * label schema from a raw resource, starts loadLead when the network is up and binds any passed
 * entity at once. onResponse later updates the shared lead field, rebinds it and builds
 * requirement rows with showDetails. Button taps are posted as SecondaryLeadEvent objects on the
 * app event bus, while setInterestShown and setAudioPlaying let other code update the lead and the
 * matching buttons.
 */
package unnamed;

import android.os.Bundle;
import android.view.Gravity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.android.volley.Request;

import in.oku.broex.BroexApp;
import in.oku.entity.SecondaryLeadEntity;
import in.oku.events.SecondaryLeadEvent;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondaryLeadDetailFragment extends Fragment implements View.OnClickListener, ApiCallback {
    /**
     * Raw-resource JSON whose "names" array holds objects that map reply keys to row labels; it
     * must be read before showDetails runs, which onActivityCreated does ahead of loadLead.
     */
    private JSONObject           labelSchema;
    /**
     * Either passed in the arguments or, when absent, created by onResponse; the click handlers
     * and the two setters read it, so they expect it to be non-null.
     */
    SecondaryLeadEntity            lead;
    String                       leadId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here; either key may be missing, which leaves the field
        // null.
        this.leadId = this.getArguments().getString("id");
        this.lead   = this.getArguments().getParcelable("entity");
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.broex_lead_detailed_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        this.labelSchema = (new SortListManager(this.getActivity())).readRawJson(R.raw.broex_secondary_labels_schema);
        if (AppUtils.isNetworkAvailable(this.getActivity())) {
            // A passed entity's id wins over the plain id argument; with neither, no request is
            // sent.
            if (this.lead != null) {
                this.loadLead(this.lead.getId());
            } else if (!TextUtils.isEmpty(this.leadId)) {
                this.loadLead(this.leadId);
            }
        } else {
            this.getView().findViewById(R.id.cmp_progressbar).setVisibility(View.GONE);
            Toast.makeText(this.getActivity(), "No Internet,please retry again.", Toast.LENGTH_SHORT).show();
        }
        // Binds the passed entity right away so the title and buttons show before the reply
        // arrives; onResponse binds again with server values.
        if (this.lead != null) {
            this.bindLeadViews();
        }
    }

    private void bindLeadViews() {

        // Only the value 1 changes the button; other values leave whatever look the layout already
        // has.
        if (this.lead.getIsInterestShown() == 1) {
            ((TextView) this.getView().findViewById(R.id.cmp_show_interested)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_circle, 0, 0, 0);
            ((TextView) this.getView().findViewById(R.id.cmp_show_interested)).setTextColor(this.getResources().getColor(R.color.lead_green_color));
        }
        // The listen row and its divider appear, and the listen button gets a click handler, only
        // when a sound URL is present.
        if (!TextUtils.isEmpty(this.lead.getSoundUrl())) {
            this.getView().findViewById(R.id.cmp_layout_listen).setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.cmp_layout_line_listen).setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.cmp_listen).setOnClickListener(this);
        } else {
            this.getView().findViewById(R.id.cmp_layout_line_listen).setVisibility(View.GONE);
            this.getView().findViewById(R.id.cmp_layout_listen).setVisibility(View.GONE);
        }
        this.getView().findViewById(R.id.cmp_show_interested).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.title)).setText(Html.fromHtml(this.lead.getTitle()));
    }

    private void loadLead(String id) {
        if (AppUtils.isNetworkAvailable(this.getActivity())) {
            // lead_id is added to the auth parameters; the reply arrives in onResponse or
            // onFailure on this fragment, which is passed as the callback.
            JSONObject params = BroexApp.getAuthParams();
            try {
                params.put("lead_id", id);
                (new ApiRequestSender(this.getActivity())).sendRequest("/secondary/broex/lead/detail", params, null, "/secondary/broex/lead/list", Request.Priority.IMMEDIATE, "default", this);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.logException(e);
                Toast.makeText(this.getContext(), this.getString(R.string.oops_message), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.getActivity(), this.getString(R.string.offline_lead_detail_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void showDetails(JSONObject info) {
        this.getView().findViewById(R.id.cmp_layout_requirements).setVisibility(View.VISIBLE);
        LinearLayout infoLayout = (LinearLayout)this.getView().findViewById(R.id.cmp_layout_detail_info);
        // Clearing first keeps a second reply from stacking duplicate rows under the old ones.
        infoLayout.removeAllViews();
        try {
            if (info.has("requirement_housetype")) {
                ((TextView) this.getView().findViewById(R.id.cmp_prop_type)).setText(info.getString("requirement_housetype"));
            } else {
                ((TextView) this.getView().findViewById(R.id.cmp_prop_type)).setVisibility(View.GONE);
            }
            if (info.has("requirement_location")) {
                ((TextView) this.getView().findViewById(R.id.cmp_locations)).setText(info.getString("requirement_location"));
            } else {
                ((TextView) this.getView().findViewById(R.id.cmp_locations)).setVisibility(View.GONE);
            }
            // Each schema object may hold several key-to-label pairs; a row is added for each key
            // that the requirement object also has, and keys it lacks are skipped.
            JSONArray propersties = this.labelSchema.getJSONArray("names");

            // Rows alternate their background color
            int counter = 1;
            for (int i = 0; i < propersties.length(); i++) {

                JSONObject innerData = propersties.getJSONObject(i);
                Iterator<String> keys = innerData.keys();

                while (keys.hasNext()) {
                    String tag = keys.next();
                    if (info.has(tag)) {
                        String label = innerData.getString(tag);

                        LinearLayout piece = this.createDetailRow(label, info.getString(tag));
                        // The counter starts at 1, so rows go cool grey, pale grey, cool grey;
                        // after three rows it is 4 and the next row would be pale grey.
                        if ((counter % 2) != 0) {
                            piece.setBackgroundColor(this.getResources().getColor(R.color.cool_grey));
                        }else {
                            piece.setBackgroundColor(this.getResources().getColor(R.color.pale_grey));
                        }
                        counter++;
                        infoLayout.addView(piece);
                    }
                }
            }
            StringBuilder availableDateTime = new StringBuilder();
            if (info.has("sitevisit_visitday")) {
                availableDateTime.append(info.getString("sitevisit_visitday"));
            }
            // With only a visit time the text begins with a space, e.g. " 10 AM", which is still
            // non-empty and produces a row.
            if (info.has("sitevisit_visittime")) {
                availableDateTime.append(" ");
                availableDateTime.append(info.getString("sitevisit_visittime"));
            }

            if (!TextUtils.isEmpty(availableDateTime.toString())) {
                LinearLayout visitRow =  this.createDetailRow("Site Visit Availablity", availableDateTime.toString());
                // Continues the alternation from the schema rows without advancing the counter,
                // since this is the last row added.
                if ((counter % 2) != 0) {
                    visitRow.setBackgroundColor(this.getResources().getColor(R.color.cool_grey));
                }else {
                    visitRow.setBackgroundColor(this.getResources().getColor(R.color.pale_grey));
                }
                infoLayout.addView(visitRow);
            }

            if (info.has("general_info")) {
                TextView tv = (TextView)this.getView().findViewById(R.id.cmp_info);
                tv.setVisibility(View.VISIBLE);
                tv.setText("General Info : " + info.getString("general_info"));
                availableDateTime.append(info.getString("general_info"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private LinearLayout createDetailRow(String label ,String value) {
        LinearLayout    row = new LinearLayout(this.getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row height is 40 dp converted to pixels, while the paddings here are raw pixel
        // values.
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PropertyUtils.dpToPx(this.getActivity(), 40)));
        row.setPadding(10, 2, 10, 2);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView ttl = new TextView(this.getActivity());
        // -2 is WRAP_CONTENT; with zero widths, the weights 1.5 and 1.0 split the row 60/40
        // between label and value.
        ttl.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.5f));
        ttl.setPadding(50, 0, 0, 0);
        ttl.setText(label);
        TextView val = new TextView(this.getActivity());
        val.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        val.setGravity(Gravity.LEFT);
        val.setTextColor(this.getResources().getColor(R.color.cool_green_color));
        val.setText(": " + value);
        row.addView(ttl);
        row.addView(val);

        return row;
    }
    @Override
    public void onClick(View view) {
        // Both cases only post an event carrying the current lead and an action string; playing
        // audio or recording interest is left to the event's subscribers.
        switch (view.getId()) {
            case R.id.cmp_show_interested: {
                BroexApp.eventBus.post(new SecondaryLeadEvent(this.lead, "show_interest"));
                break;
            }
            case R.id.cmp_listen: {
                BroexApp.eventBus.post(new SecondaryLeadEvent(this.lead, "play_audio"));
                break;
            }
        }
    }
    /**
     * Stores the value on the lead, then turns the button green with a tick only for 1; other
     * values do not undo an earlier green state.
     */
    public void setInterestShown(int value) {
        this.lead.setIsInterestShown(value);

        if (this.lead.getIsInterestShown() == 1) {
            ((TextView) this.getView().findViewById(R.id.cmp_show_interested)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_circle, 0, 0, 0);
            ((TextView) this.getView().findViewById(R.id.cmp_show_interested)).setTextColor(this.getResources().getColor(R.color.lead_green_color));
        }
    }
    /**
     * Unlike setInterestShown, both states are drawn: 1 shows the stop icon in green, and anything
     * else restores the listen icon and colour.
     */
    public void setAudioPlaying(int value) {
        this.lead.setIsAudioPlaying(value);
        if (this.lead.getIsAudioPlaying() == 1) {
            ((TextView) this.getView().findViewById(R.id.cmp_listen)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop_icon_bg, 0, 0, 0);
            ((TextView) this.getView().findViewById(R.id.cmp_listen)).setTextColor(this.getResources().getColor(R.color.lead_green_color));
        } else {
            ((TextView) this.getView().findViewById(R.id.cmp_listen)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.listen_icon_bg, 0, 0, 0);
            ((TextView) this.getView().findViewById(R.id.cmp_listen)).setTextColor(this.getResources().getColor(R.color.bn_leaddetailuserbutton_color));

        }
    }

    @Override
    public <T> void onResponse(ApiResponse<T> response) {
        // The progress bar is hidden before parsing, so it goes away whether the reply succeeds,
        // reports an error or fails to parse.
        this.getView().findViewById(R.id.cmp_progressbar).setVisibility(View.GONE);

        try {
            JSONObject body = new JSONObject(response.getResponseBody());
            // A missing "status" key throws JSONException and lands in the catch below.
            if (body.getString("status").equals("success")) {
                JSONObject resp = body.getJSONObject("resp");

                if (this.lead == null) {
                    this.lead = new SecondaryLeadEntity();
                }
                // Each field is copied only when present, so a field the reply leaves out keeps
                // any value from the passed entity.
                if (resp.has("id")) {
                    this.lead.setId(resp.getString("id"));
                }
                if (resp.has("ptype")) {
                    this.lead.setPtype(resp.getString("ptype"));
                }
                if (resp.has("dtype")) {
                    this.lead.setDtype(resp.getString("dtype"));
                }
                if (resp.has("city")) {
                    this.lead.setCity(resp.getString("city"));
                }
                if (resp.has("sound_url")) {
                    this.lead.setSoundUrl(resp.getString("sound_url"));
                }
                if (resp.has("cust_type")) {
                    this.lead.setCustType(resp.getString("cust_type"));
                }
                if (resp.has("title")) {
                    this.lead.setTitle(resp.getString("title"));
                }
                // Rebinding before the details makes the title, listen row and interest button
                // reflect the merged lead even when the reply has no requirement.
                this.bindLeadViews();
                if (resp.has("requirement")) {
                    // The requirement object is kept on the lead as a JSON string as well as
                    // rendered.
                    this.lead.setDetails(resp.getJSONObject("requirement").toString());
                    this.showDetails(resp.getJSONObject("requirement"));
                }
            }
            else if(body.has("err") && !TextUtils.isEmpty(body.getString("err"))){
                Toast.makeText(this.getActivity(), body.getString("err"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
            Toast.makeText(this.getContext(), this.getString(2131821191), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public <T> void onStart(ApiResponse<T> response) {}

    @Override
    public <T> void onFailure(ApiResponse<T> response) {
        Toast.makeText(this.getContext(), this.getString(2131821191), Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onDestroy() {
        // Passes the same path that loadLead sends to, so pending detail requests can be dropped
        // once the fragment is going away.
        super.onDestroy();
        (VolleyRequestManager.getInstance(this.getActivity())).cancelRequests("/secondary/broex/lead/detail");
    }
}
