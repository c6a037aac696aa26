/*
 * Asks whether a property's deal was closed, then sends a removal request for it and, if the user
 * reports help in closing, follows up with a celebration card request. The constructor opens the
 * single-choice dialog. Choosing the help option shows a confirm dialog whose yes and no buttons
 * both lead to removeProperty, while any other option removes the property at once. Results come
 * back through the ApiCallback methods, which route by request tag. selectedButton and
 * helpedCloseDeal carry the user's choice from the dialog callbacks to the request and response
 * handlers.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;

import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.broex.BroexApp;
import in.oku.broex.PropertyPageActivity;
import in.oku.entity.PropertyEntity;
import in.oku.events.DashboardEvent;
import in.oku.events.FeedEvent;
import in.oku.events.PropertyEvent;

import java.util.ArrayList;

import android.text.TextUtils;
import org.json.JSONObject;

public class PropertyRemovalDialog implements View.OnClickListener,ApiCallback {

    private Context context;
    private PropertyEntity property;
    private boolean fromFeed;
    private Dialog dialog;
    private LoadingDialog progressDialog;
    private boolean helpedCloseDeal;
    private RadioButton selectedButton;

    public PropertyRemovalDialog(Context context, PropertyEntity propertyEntity,boolean fromFeed, LoadingDialog progressDialog) {
        this.context = context;
        this.property = propertyEntity;
        this.fromFeed=fromFeed;


        ArrayList<String> options = new ArrayList<>();
        options.add("No, please delete it.");
        options.add("Yes, Acme helped me close the deal.");
        options.add("Yes, but got no help from Acme.");

        new SingleChoiceDialog(context, "Hope you Closed the Deal ?", options, new SingleChoiceDialog.SelectionCallback() {
            @Override
            public void onSelected(RadioButton radioButton) {
                selectedButton = radioButton;

                // The match is on the displayed label, so this literal must stay identical to the
                // option string added above, or the feedback dialog is never shown.
                if ("Yes, Acme helped me close the deal.".equals(radioButton.getText().toString().trim())) {
                    showFeedbackDialog();
                    // The flag is read only later, when the removal response arrives; the no
                    // button can still clear it before that.
                    helpedCloseDeal = true;
                } else {
                    removeProperty();
                }
            }
        });

        this.progressDialog = progressDialog;
    }


    private void removeProperty() {
        if (AppUtils.isNetworkAvailable(context)) {

            try {
                JSONObject data = BroexApp.getAuthParams();
                data.put("prop_id", property.getPropId());
                data.put("mtype", property.getMType());

                JSONObject fb = new JSONObject();
                // Sends the chosen button's tag as "c" and its label as "f". selectedButton is set
                // in the choice callback before any path reaches this point. The feedback goes in
                // as a JSON string, not as a nested object.
                fb.put("c", selectedButton.getTag().toString());
                fb.put("f", selectedButton.getText().toString());
                data.put("fb",fb.toString());

                ApiRequestSender sender = new ApiRequestSender(context);
                // The request tag equals the path. onStart, onResponse and onFailure tell responses
                // apart only by this tag.
                sender.sendRequest("/property/remove", data, null,
                        "/property/remove", Request.Priority.IMMEDIATE, "default", this);

            } catch (Exception e) {
                // Failures while building or sending the request are logged and reported with a
                // generic error toast, and no request is made.
                e.printStackTrace();
                ErrorReporter.logException(e);
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is sent only after a successful removal with helpedCloseDeal set. Its failures are only
     * logged, and onFailure ignores this tag.
     */
    private void addCelebCard() {
        JSONObject data = BroexApp.getAuthParams();
        try {
            data.put("m", property.getMType());
            data.put("p", property.getPropId());

            ApiRequestSender sender = new ApiRequestSender(context);
            sender.sendRequest("/feed/addcelebcard/v1", data, null,
                    "/feed/addcelebcard/v1", Request.Priority.IMMEDIATE, "default", this);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }


    private void showFeedbackDialog() {

        // A separate confirm dialog that shows the user's profile image and name next to the
        // property's project name.
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.celeb_card);

        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_fade;

        dialog.show();
        // Not cancelable, so the dialog closes only through the yes or no buttons, and each of
        // them goes on to remove the property.
        dialog.setCancelable(false);


        ((Button) dialog.findViewById(R.id.no)).setOnClickListener(this);
        ((Button) dialog.findViewById(R.id.yes)).setOnClickListener(this);
        ((OkuRoundNetworkImage) dialog.findViewById(R.id.broker_img)).setLocalImageBitmap(AppUtils.loadProfileBitmap(context));

        // Shows the stored user name, or "you" when the preference is missing or empty.
        if (!TextUtils.isEmpty(PrefDataHandler.getInstance().getPrefs().getString("user_name",""))){
            ((TextView) dialog.findViewById(R.id.broker_name)).setText(PrefDataHandler.getInstance().getPrefs().getString("user_name",""));
        } else {
            ((TextView) dialog.findViewById(R.id.broker_name)).setText("you");
        }
        ((TextView) dialog.findViewById(R.id.propname)).setText(property.getProject());


    }

    @Override
    public void onClick(View v) {
        // Both buttons remove the property; only yes leaves helpedCloseDeal true.
        switch (v.getId()) {

            case R.id.yes:
                dialog.dismiss();
                removeProperty();
                break;
            case R.id.no:
                dialog.dismiss();
                // Clearing the flag here stops onResponse from requesting a celeb card.
                helpedCloseDeal = false;
                removeProperty();
                break;
        }
    }

    @Override
    public <T> void onStart(ApiResponse<T> response) {
        // Only the removal request shows the progress dialog; the celebration card request runs
        // without one.
        if ("/property/remove".equals(response.getTag())) {
            if (progressDialog != null)
                progressDialog.show();
        }
    }

    @Override
    public <T> void onResponse(ApiResponse<T> response) {
        try {
            // A body that is not JSON throws here before either branch runs, and the exception is
            // only logged below.
            JSONObject pts = new JSONObject(response.getResponseBody());
            if ("/feed/addcelebcard/v1".equals(response.getTag())) {
                if(response.getTag().equals("/feed/addcelebcard/v1")){
                    // The server's "resp" text is shown whatever the status, and the dashboard
                    // event is posted in both cases.
                    if("success".equals(pts.getString("status"))) {
                        Toast.makeText(context, pts.get("resp") + "", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(context, pts.get("resp") + "", Toast.LENGTH_SHORT).show();
                    }
                    BroexApp.eventBus.post(new DashboardEvent("dashboard"));
                }
            } else if ("/property/remove".equals(response.getTag())) {

                if (progressDialog != null)
                    progressDialog.hide();

                if ("success".equals(pts.getString("status"))) {
                    Toast.makeText(context, context.getString(R.string.propertyRemoved), Toast.LENGTH_SHORT).show();
                    // The local record is deleted by its id only after the server reports success.
                    // The events then tell the feed, property and dashboard listeners to drop or
                    // refresh it.
                    PropertyDao.deleteById(context, property.getId());
                    BroexApp.eventBus.post(new FeedEvent("refresh"));
                    BroexApp.eventBus.post(new PropertyEvent(property,"delete"));
                    BroexApp.eventBus.post(new DashboardEvent("delete"));


                    // When hosted in the property page, backs out of it, since the property it
                    // shows no longer exists.
                    if (context instanceof PropertyPageActivity)
                        ((PropertyPageActivity) context).onBackPressed();



                    // The celebration card is requested only after the removal is confirmed.
                    if (helpedCloseDeal)
                        addCelebCard();

                } else {
                    Toast.makeText(context, context.getString(R.string.propertyRemovalError), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    @Override
    public <T> void onFailure(ApiResponse<T> response) {
        // Failures of the celebration card request get no toast, because only the removal tag is
        // handled.
        if ("/property/remove".equals(response.getTag())) {

            if (progressDialog != null)
                progressDialog.hide();

            Toast.makeText(context, context.getString(R.string.propertyRemovalError), Toast.LENGTH_SHORT).show();
        }
    }
}
