/*
 * Shows a rating screen for a chat partner and sends the chosen star rating, plus a comment for
 * the lowest rating, to the server. The arguments give the user name and id, and an optional JSON
 * "info" holding an earlier "star" and "report" that prefill the screen. The rating bar shows or
 * hides the comment area and logs each change to analytics. Submit and dismiss check the rating
 * and call submitRating, while cancel and close only go back. submitRating posts the rating, shows
 * the shared loading dialog during the request, and calls the RatingListener only when the
 * response status is "success".
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.broex.BroexApp;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRatingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set through setRatingListener and used only after the server accepts a rating, so it has to
     * be set before any rating is submitted.
     */
    private RatingListener ratingListener;
    /**
     * Read from the "userid" argument in onActivityCreated; submitRating sends it as both "cid"
     * and "user_id".
     */
    private String userId;

    /**
     * Created in onCreate so it exists before any request callback shows it, and dismissed in
     * onDestroy.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_rating_chat, container, false);
    }

    public void setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the arguments or the view are missing, the NullPointerException caught at the end of
        // this method stops the rest of the setup, so no button gets a click listener.
        Bundle args = getArguments();
        try {
            String username = args.getString("username");
            userId = args.getString("userid");

            ((TextView) getView().findViewById(R.id.txt_user_name)).setText(username);
            OkuRoundNetworkImage mAccImage = (OkuRoundNetworkImage) getView().findViewById(R.id.backdrop);
            // One drawable built from the user name serves as both the placeholder and the error
            // image, so a missing or failed account image still shows something.
            LetterAvatarDrawable mDefaultDrawable = LetterAvatarDrawable.ofName(username);
            mAccImage.setDefaultImageResId(mDefaultDrawable);
            mAccImage.setErrorImageResId(mDefaultDrawable);
            // The URL is the account_image_url string resource followed by the path built from
            // userId.
            mAccImage.loadImage(
                    getActivity().getString(R.string.account_image_url) +
                            AppUtils.buildDpImagePath(userId),
                    ImageCacheManager.getInstance().getCachedImageLoader(getActivity()));


            // All four buttons share this fragment's onClick, which dispatches on the view id.
            getView().findViewById(R.id.btnSubmit).setOnClickListener(this);
            getView().findViewById(R.id.btnClose).setOnClickListener(this);
            getView().findViewById(R.id.btnCancel).setOnClickListener(this);
            getView().findViewById(R.id.btnDismiss).setOnClickListener(this);

            RatingBar ratingBar = (RatingBar) getView().findViewById(R.id.ratingBar_prop);
            try {
                // "info" is optional, and an empty value leaves the bar unrated. If its JSON is
                // malformed, or the "report" key is missing, the error is only logged, and any
                // star already set stays.
                String ratingInfo = getArguments().getString("info");
                if (!TextUtils.isEmpty(ratingInfo)) {
                    JSONObject jsonObject = new JSONObject(ratingInfo);
                    ratingBar.setRating(jsonObject.getInt("star"));

                    // A prefilled rating below 2 opens the comment area with the earlier report
                    // and puts the cursor at its end.
                    if (ratingBar.getRating() < 2) {
                        getView().findViewById(R.id.commentsLayout).setVisibility(View.VISIBLE);
                        EditText mEtxCommentBox = (EditText) getView().findViewById(R.id.commentsBox);
                        mEtxCommentBox.setText(jsonObject.getString("report"));
                        mEtxCommentBox.setSelection(mEtxCommentBox.getText().length());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener is attached after prefilling, so setting the saved rating neither logs
            // an analytics event nor runs this toggle.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    Bundle params = new Bundle();
                    params.putFloat("rating", rating);
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("chat_rating", params);

                    // Both branches hide the error text, so changing the rating clears a message
                    // left by a failed submit.
                    if (rating < 2) {
                        getView().findViewById(R.id.commentsLayout).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.txtError).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.commentsLayout).setVisibility(View.GONE);
                        getView().findViewById(R.id.txtError).setVisibility(View.GONE);
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View mView) {
        // getRating returns a float and the cast truncates it, e.g. 1.5 becomes 1, so the checks
        // below see whole stars only.
        int rating = (int) ((RatingBar) getView().findViewById(R.id.ratingBar_prop)).getRating();

        switch (mView.getId()) {

            case R.id.btnSubmit:
            case R.id.btnDismiss:

                TextView txtError = (TextView) getView().findViewById(R.id.txtError);
                KeyboardUtils.hideKeyboard(getActivity());
                // 0 means unrated and shows an error. 1 needs a non-blank trimmed comment. 2 or
                // more submits with an empty comment. Each accepted case leaves the screen at
                // once, without waiting for the server's reply.
                if (rating == 0) {

                    txtError.setVisibility(View.VISIBLE);
                    txtError.setText("Please rate this conversation");

                } else if (rating == 1) {
                    getView().findViewById(R.id.commentsLayout).setVisibility(View.VISIBLE);
                    String mMessage = ((EditText) getView().findViewById(R.id.commentsBox)).getText().toString().trim();
                    if (!TextUtils.isEmpty(mMessage)) {
                        submitRating(rating, mMessage);
                        getActivity().onBackPressed();
                    } else {
                        txtError.setVisibility(View.VISIBLE);
                        txtError.setText("Please share comments...");
                    }
                } else {
                    submitRating(rating, "");
                    getActivity().onBackPressed();
                }
                break;
            case R.id.btnCancel:
            case R.id.btnClose:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * When offline it shows a toast and sends nothing. Otherwise it adds the fields to the auth
     * params from BroexApp and posts them. "r" is the star count as a string and "t" is the
     * comment, which is empty for ratings of 2 and above.
     */
    private void submitRating(final int r, final String message) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            JSONObject param = BroexApp.getAuthParams();
            try {
                param.put("cid", userId);
                param.put("user_id", userId);
                param.put("r", String.valueOf(r));
                param.put("t", message);

                new ApiRequestSender(getContext()).sendRequest(
                        "/chat/setrating/v1", param, null, "/chat/setrating/v1",
                        Request.Priority.IMMEDIATE, "default", new ApiCallback() {
                            @Override
                            public <T> void onStart(ApiResponse<T> request) {
                                loadingDialog.show();
                            }

                            @Override
                            public <T> void onResponse(ApiResponse<T> request) {
                                loadingDialog.hide();
                                try {
                                    JSONObject jsonObject = new JSONObject(request.getResponseBody());
                                    // Only a "success" status reaches the listener. Any other
                                    // status, or a body that fails to parse, never calls it, and
                                    // parse errors are logged and reported.
                                    if ("success".equals(jsonObject.getString("status"))) {
                                        ratingListener.onSubmit(r, message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorReporter.logException(e);
                                }
                            }

                            @Override
                            public <T> void onFailure(ApiResponse<T> request) {
                                // A failed request only hides the dialog: no message is shown and
                                // the listener is not called.
                                loadingDialog.hide();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.logException(e);
            }
        } else {
            if(getActivity() != null) Toast.makeText(getActivity(), R.string.internet_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the fragment if a request is still
        // running.
        loadingDialog.dismiss();
    }

    /**
     * Tells the host which star count and comment the server accepted.
     */
    public interface RatingListener {
        void onSubmit(int r, String message);
    }
}
