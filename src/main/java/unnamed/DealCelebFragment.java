/*
 * Shows a greeting card with either one person or two, and tapping a person opens a chat with
 * them. onCreateView gets the card JSON in one of two ways: it fetches it from the server when an
 * "id" argument is present, or it reads it from a DealCelebEntity argument. The JSON is kept in
 * celebDetails. One of two binders then fills the matching card layout and hides the other one:
 * setupErrorButtons fills the one-person card and setupNetworkRetry fills the two-person card. The
 * click listeners read celebDetails only when tapped, so they use the card data stored last.
 * onDestroy cancels the card request using its endpoint string.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.android.volley.Request;

import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.broex.BroexApp;
import in.oku.broex.OkuMessageActivity;
import in.oku.entity.ChatEntity;
import in.oku.entity.DealCelebEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class DealCelebFragment extends StatefulFragment {

    /**
     * Inflated layout that every view lookup and both binders use, so it is assigned before
     * anything else in onCreateView touches views.
     */
    private View rootView10;
    private Handler handler;
    /**
     * Card JSON shared by the binders and the chat click listeners. A server response replaces it
     * as a whole.
     */
    private JSONObject celebDetails;
    private Runnable pendingRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView10 = inflater.inflate(R.layout.layout_fragment_dealcelebrations, container, false);
        // Runs right after inflation, so the base class's views are bound to this layout before
        // any loading or error state is shown below.
        onResumeHook();
        Toolbar toolBar = rootView10.findViewById(R.id.toolBar_dealCelebration);
        toolBar.setTitle(getResources().getString(R.string.app_name));
        toolBar.setTitleTextColor(getResources().getColor(R.color.white));
        //Setting toolbar with nav icon..
        toolBar.setNavigationIcon(R.drawable.ic_clear_black);
        // Closing through the navigation icon goes back, then replaces the activity transition
        // with this slide animation pair.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
                getActivity().overridePendingTransition(R.anim.slide_shortlist_to_left, R.anim.slide_shortlist_to_right);
            }
        });

        // A non-empty "id" means the card must be fetched from the server. Without a network the
        // error state is shown and no request is sent.
        if (!TextUtils.isEmpty(getArguments().getString("id"))) {
            if (AppUtils.isNetworkAvailable(getActivity()))
                loadCelebCard(getArguments().getString("id"));
            else
                showError();
        } else {
            try {
                // Otherwise the card comes from the DealCelebEntity parcelable, whose desc JSON is
                // re-parsed from its string form into a new JSONObject. Any exception here, such
                // as a missing "l1" key, is only printed and the card stays unbound.
                celebDetails = new JSONObject(((DealCelebEntity) getArguments().getParcelable("dealCelebEntity")).getDescJson().toString());
                ((TextView) rootView10.findViewById(R.id.textV_dealCelebration_wishText)).setText(celebDetails.getString("l1"));
                // True selects the one-person card and false the two-person card. The server path
                // makes the same choice from "type".
                if (getArguments().getBoolean("isSingleDealType")) {
                    setupErrorButtons();
                } else {
                    setupNetworkRetry();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rootView10;
    }

    /**
     * Points the base class's rootView at this fragment's layout, then binds the shared views. It
     * relies on rootView10 being inflated already.
     */
    public void onResumeHook() {
        this.rootView = rootView10;
        bindBaseViews();
    }

    @Override
    public void retryLoad() {
        loadCelebCard(getArguments().getString("id"));
    }

    private void loadCelebCard(String id) {
        // Also passed as the fourth argument. It is the same string onDestroy hands to
        // cancelRequests, so a pending request is dropped along with the fragment.
        String urlPath = "/user/getcelebcard/v1";
        JSONObject params = BroexApp.getAuthParams();
        try {
            params.put("id", id);
            new ApiRequestSender(getContext()).sendRequest("/user/getcelebcard/v1", params, null, urlPath, Request.Priority.IMMEDIATE,
                    "default", new ApiCallback() {
                        @Override
                        public <T> void onStart(ApiResponse<T> response) {
                            // The loading state is shown as soon as the request starts, before any
                            // response arrives.
                            showLoading();
                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> response) {
                            try {
                                JSONObject data_JSONObject_root_ = new JSONObject(response.getResponseBody());
                                // The body must hold "status". A missing key or an unparseable
                                // body goes to the catch below, which logs it and shows the
                                // network error. A status other than "success" or "fail" changes
                                // nothing on screen.
                                if (data_JSONObject_root_.getString("status").equals("success")) {
                                    // The content state is shown before binding, so it stays
                                    // visible even if binding then throws.
                                    showContent();
                                    // "resp" replaces any card data held before, so later taps use
                                    // the server values.
                                    celebDetails = data_JSONObject_root_.getJSONObject("resp");
                                    if (celebDetails.has("l1"))
                                        ((TextView) rootView10.findViewById(R.id.textV_dealCelebration_wishText)).setText(celebDetails.getString("l1"));
                                    // A "type" of "1" binds the one-person card and "2" binds the
                                    // two-person card. Any other value, or no "type" at all,
                                    // leaves both card layouts as inflated, with only the greeting
                                    // text set.
                                    if (celebDetails.has("type")) {
                                        if (celebDetails.getString("type").equals("1")) {
                                            setupErrorButtons();
                                        } else if (celebDetails.getString("type").equals("2")) {
                                            setupNetworkRetry();
                                        }
                                    }
                                } else if (data_JSONObject_root_.getString("status").equals("fail")) {
                                    showNetworkError();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorReporter.logException(e);
                                showNetworkError();
                            }
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {
                            // Transport failures get the same error state as a "fail" status.
                            showNetworkError();
                        }
                    });
        } catch (Exception e) {
            // Reached if putting the id into the auth params or sending the request throws.
            showNetworkError();
        }

    }

    /**
     * Fills the two-person card: keys prefixed "u1" feed the left person and "u2" the right.
     * Within each prefix, "t3" gives the name, the letter avatar and the chat user name; "t2"
     * gives the subtitle; "rat" gives the rating; the bare key gives the user id used for the
     * photo URL and the chat. Every key is optional. Any exception stops binding at that point, so
     * the views and listeners after it are left as they were.
     */
    private void setupNetworkRetry() {
        try {
            // The one-person container is hidden first so only one card layout is visible.
            rootView10.findViewById(R.id.dealCelebrationErrorParent).setVisibility(View.GONE);
            rootView10.findViewById(R.id.network_dealCelebrationErrorParent).setVisibility(View.VISIBLE);
            if (celebDetails.has("loc"))
                ((TextView) rootView10.findViewById(R.id.network_textV_toolbar_location)).setText(celebDetails.getString("loc"));

            // The letter avatar built from the name serves as the placeholder image, and it is set
            // again as the error image after the load call.
            if (celebDetails.has("u1t3"))
                ((OkuRoundNetworkImage) rootView10.findViewById(R.id.network_img_leftBrokerImage)).setDefaultImageResId(LetterAvatarDrawable.ofName(celebDetails.getString("u1t3")));
            // The photo URL is the base URL string resource followed by the path AppUtils builds
            // from the user id.
            if (celebDetails.has("u1"))
                ((OkuRoundNetworkImage) rootView10.findViewById(R.id.network_img_leftBrokerImage))
                        .loadImage(getActivity().getResources().getString(R.string.user_profile_base_url) + AppUtils.buildDpImagePath(celebDetails.getString("u1")), ImageCacheManager.getInstance().getCachedImageLoader(getActivity()));
            if (celebDetails.has("u1t3"))
                ((OkuRoundNetworkImage) rootView10.findViewById(R.id.network_img_leftBrokerImage)).setErrorImageResId(LetterAvatarDrawable.ofName(celebDetails.getString("u1t3")));
            if (celebDetails.has("u1t3"))
                ((TextView) rootView10.findViewById(R.id.network_text_leftUsername)).setText(celebDetails.getString("u1t3"));
            if (celebDetails.has("u1rat")) {
                // A rating of -1 hides both the rating bar and its star icon. Any other number
                // shows them; for example, "4.5" gives four and a half stars. A non-numeric string
                // throws NumberFormatException and ends the binding here.
                if (Float.parseFloat(celebDetails.getString("u1rat")) == -1) {
                    ((RatingBar) rootView10.findViewById(R.id.network_img_leftRatingStar)).setVisibility(View.GONE);
                    ((ImageView) rootView10.findViewById(R.id.network_img_leftRatingStar_icon)).setVisibility(View.GONE);
                } else {
                    ((RatingBar) rootView10.findViewById(R.id.network_img_leftRatingStar)).setVisibility(View.VISIBLE);
                    ((ImageView) rootView10.findViewById(R.id.network_img_leftRatingStar_icon)).setVisibility(View.VISIBLE);
                    ((RatingBar) rootView10.findViewById(R.id.network_img_leftRatingStar)).setRating(Float.parseFloat(celebDetails.getString("u1rat")));
                }
            }
            if (celebDetails.has("u1t2"))
                ((TextView) rootView10.findViewById(R.id.network_text_leftDesignation)).setText(celebDetails.getString("u1t2"));

            // Tapping the left person builds a ChatEntity with the id, the name, the current time
            // and zero unread, then opens the message screen. The bundle adds the "dbldealCeleb"
            // source and, when "cong" is present, a prefilled first message.
            rootView10.findViewById(R.id.network_mainCardNetwork1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ChatEntity entity = new ChatEntity();
                        if (celebDetails.has("u1"))
                            entity.setUserId(celebDetails.getString("u1"));
                        if (celebDetails.has("u1t3"))
                            entity.setUserName(celebDetails.getString("u1t3"));
                        entity.setChatTimestamp(TimeUtils.now());
                        entity.setUnRead(0);
                        Intent intent = new Intent(getActivity(), OkuMessageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("entity", entity);
                        bundle.putString("source", "dbldealCeleb");
                        if (celebDetails.has("cong"))
                            bundle.putString(getContext().getString(R.string.intent_initialmsg), celebDetails.getString("cong"));
                        // "initial" is set only when AppState.citySuggestions exists and does not
                        // already contain this user id.
                        if (AppState.citySuggestions != null && !AppState.citySuggestions.contains(celebDetails.getString("u1")))
                            bundle.putBoolean("initial", true);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(R.anim.slide_shortlist_from_right, R.anim.slide_shortlist_to_left_exit);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The right person is bound with the same steps, using the "u2" keys.
            if (celebDetails.has("u2t3"))
                ((OkuRoundNetworkImage) rootView10.findViewById(R.id.network_img_rightBrokerImage)).setDefaultImageResId(LetterAvatarDrawable.ofName(celebDetails.getString("u2t3")));
            if (celebDetails.has("u2"))
                ((OkuRoundNetworkImage) rootView10.findViewById(R.id.network_img_rightBrokerImage))
                        .loadImage(getActivity().getResources().getString(R.string.user_profile_base_url) + AppUtils.buildDpImagePath(celebDetails.getString("u2")), ImageCacheManager.getInstance().getCachedImageLoader(getActivity()));
            if (celebDetails.has("u2t3"))
                ((OkuRoundNetworkImage) rootView10.findViewById(R.id.network_img_rightBrokerImage)).setErrorImageResId(LetterAvatarDrawable.ofName(celebDetails.getString("u2t3")));
            if (celebDetails.has("u2t3"))
                ((TextView) rootView10.findViewById(R.id.network_text_rightUsername)).setText(celebDetails.getString("u2t3"));
            if (celebDetails.has("u2rat")) {
                if (Float.parseFloat(celebDetails.getString("u2rat")) == -1) {
                    ((RatingBar) rootView10.findViewById(R.id.network_img_rightRatingStar)).setVisibility(View.GONE);
                    ((ImageView) rootView10.findViewById(R.id.network_img_rightRattingStar_icon)).setVisibility(View.GONE);
                } else {
                    ((RatingBar) rootView10.findViewById(R.id.network_img_rightRatingStar)).setVisibility(View.VISIBLE);
                    ((ImageView) rootView10.findViewById(R.id.network_img_rightRattingStar_icon)).setVisibility(View.VISIBLE);
                    ((RatingBar) rootView10.findViewById(R.id.network_img_rightRatingStar)).setRating(Float.parseFloat(celebDetails.getString("u2rat")));
                }
            }
            if (celebDetails.has("u2t2"))
                ((TextView) rootView10.findViewById(R.id.network_text_rightDesignation)).setText(celebDetails.getString("u2t2"));

            // Same chat launch for the right person. This listener also checks that "u2" exists
            // before testing the list.
            rootView10.findViewById(R.id.network_mainCardNetwork2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ChatEntity entity = new ChatEntity();
                        if (celebDetails.has("u2"))
                            entity.setUserId(celebDetails.getString("u2"));
                        if (celebDetails.has("u2t3"))
                            entity.setUserName(celebDetails.getString("u2t3"));
                        entity.setChatTimestamp(TimeUtils.now());
                        entity.setUnRead(0);
                        Intent intent = new Intent(getActivity(), OkuMessageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("entity", entity);
                        bundle.putString("source", "dbldealCeleb");
                        if (celebDetails.has("cong"))
                            bundle.putString(getContext().getString(R.string.intent_initialmsg), celebDetails.getString("cong"));
                        if (celebDetails.has("u2") && AppState.citySuggestions != null && !AppState.citySuggestions.contains(celebDetails.getString("u2")))
                            bundle.putBoolean("initial", true);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(R.anim.slide_shortlist_from_right, R.anim.slide_shortlist_to_left_exit);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the one-person card. "u" is the user id, "t2" the name and letter avatar, "t1" the
     * subtitle, and "rat" the rating with the same -1 rule. The two-person container is hidden
     * first.
     */
    private void setupErrorButtons() {
        try {
            rootView10.findViewById(R.id.network_dealCelebrationErrorParent).setVisibility(View.GONE);
            rootView10.findViewById(R.id.dealCelebrationErrorParent).setVisibility(View.VISIBLE);
            if (celebDetails.has("loc"))
                ((TextView) rootView10.findViewById(R.id.network_textV_toolbar_location)).setText(celebDetails.getString("loc"));

            if (celebDetails.has("t2"))
                ((OkuRoundNetworkImage) rootView10.findViewById(R.id.img_errorButton_brokerImage)).setDefaultImageResId(LetterAvatarDrawable.ofName(celebDetails.getString("t2")));
            if (celebDetails.has("u"))
                ((OkuRoundNetworkImage) rootView10.findViewById(R.id.img_errorButton_brokerImage))
                        .loadImage(getActivity().getResources().getString(R.string.user_profile_base_url) + AppUtils.buildDpImagePath(celebDetails.getString("u")), ImageCacheManager.getInstance().getCachedImageLoader(getActivity()));
            if (celebDetails.has("t2"))
                ((OkuRoundNetworkImage) rootView10.findViewById(R.id.img_errorButton_brokerImage)).setErrorImageResId(LetterAvatarDrawable.ofName(celebDetails.getString("t2")));
            if (celebDetails.has("t2"))
                ((TextView) rootView10.findViewById(R.id.textV_errorButton_username)).setText(celebDetails.getString("t2"));
            if (celebDetails.has("t1"))
                ((TextView) rootView10.findViewById(R.id.textV_errorButton_designation)).setText(celebDetails.getString("t1"));

            if (celebDetails.has("rat")) {
                if (Float.parseFloat(celebDetails.getString("rat")) == -1) {
                    ((RatingBar) rootView10.findViewById(R.id.ratingBarDesigns)).setVisibility(View.GONE);
                    ((ImageView) rootView10.findViewById(R.id.error_button_star)).setVisibility(View.GONE);
                } else {
                    ((ImageView) rootView10.findViewById(R.id.error_button_star)).setVisibility(View.VISIBLE);
                    ((RatingBar) rootView10.findViewById(R.id.ratingBarDesigns)).setVisibility(View.VISIBLE);
                    ((RatingBar) rootView10.findViewById(R.id.ratingBarDesigns)).setRating(Float.parseFloat(celebDetails.getString("rat")));
                }
            }

            // "t4" is written to the same location text as "loc" and after it, so when both keys
            // exist "t4" is what shows.
            if (celebDetails.has("t4"))
                ((TextView) rootView10.findViewById(R.id.network_textV_toolbar_location)).setText(celebDetails.getString("t4"));

            // Tapping the card opens a chat with "u" in the same way as the two-person listeners.
            rootView10.findViewById(R.id.card_main_errorButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ChatEntity entity = new ChatEntity();
                        if (celebDetails.has("u"))
                            entity.setUserId(celebDetails.getString("u"));
                        if (celebDetails.has("t2"))
                            entity.setUserName(celebDetails.getString("t2"));
                        entity.setChatTimestamp(TimeUtils.now());
                        entity.setUnRead(0);
                        Intent intent = new Intent(getActivity(), OkuMessageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("entity", entity);
                        bundle.putString("source", "dbldealCeleb");
                        if (celebDetails.has("cong"))
                            bundle.putString(getContext().getString(R.string.intent_initialmsg), celebDetails.getString("cong"));
                        if (AppState.citySuggestions != null && !AppState.citySuggestions.contains(celebDetails.getString("u")))
                            bundle.putBoolean("initial", true);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(R.anim.slide_shortlist_from_right, R.anim.slide_shortlist_to_left_exit);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending card request queued under the endpoint string used when sending.
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/user/getcelebcard/v1");
        // Removes the pending runnable only if a handler has been created.
        if (handler != null)
            handler.removeCallbacks(pendingRunnable);
    }
}
