/*
 * Loads feed entries from the server and exposes them, errors and two flags through LiveData.
 * fetchFeeds sends the request through ApiRequestSender, and its callback passes the raw body to
 * parseFeedResponse. That method decodes the "feed" array with Gson and either publishes it as a
 * refresh or replaces the FeedDao cache and publishes it as an update. A token, stoken, is kept
 * between calls: each successful response overwrites it, later fetches may send it back, and
 * resetStoken clears it. setValue is used throughout, which LiveData allows only on the main
 * thread.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import com.android.volley.Request;

import com.google.gson.Gson;

import in.oku.broex.BroexApp;
import in.oku.entity.FeedEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedViewModel extends ViewModel {
    private final MutableLiveData<ArrayList<FeedEntity>> feedsLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> updateLiveData = new MutableLiveData<>();
    /**
     * Taken from resp.stoken of the last successful response and added to requests when
     * checkForStoken is set.
     */
    private String stoken;

    public final MutableLiveData<ArrayList<FeedEntity>> getFeedsLiveData() {
        return this.feedsLiveData;
    }

    public final MutableLiveData<String> getErrorLiveData() {
        return this.errorLiveData;
    }

    public final MutableLiveData<Boolean> getRefreshLiveData() {
        return this.refreshLiveData;
    }

    public final MutableLiveData<Boolean> getUpdateLiveData() {
        return this.updateLiveData;
    }

    /**
     * Reads feeds saved earlier by parseFeedResponse through FeedDao, and throws if FeedDao
     * returns null.
     */
    public final ArrayList<FeedEntity> getCachedFeeds() {
        ArrayList<FeedEntity> cachedFeeds = FeedDao.getFeeds(BroexApp.getAppContext());
        Intrinsics.checkExpressionValueIsNotNull(cachedFeeds, "FeedDao\n        \u2026ty(BroexApp.getAppContext())");
        return cachedFeeds;
    }

    public final void fetchFeeds(final Context mContext, JSONObject mParam, final String mApiName, final boolean checkForStoken, final boolean addBottomProgress, final boolean isFromRetry) throws JSONException {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mParam, "mParam");
        Intrinsics.checkParameterIsNotNull(mApiName, "mApiName");
        // Runs before the new request is sent, so any cancellation it does cannot affect that
        // request.
        VolleyRequestManager.getInstance(mContext).cancelRequests(mApiName);
        // A null or empty stoken, as on the first call or after resetStoken, adds no key. mParam
        // is changed in place, so the caller's object keeps the key afterwards.
        if (checkForStoken && !TextUtils.isEmpty(this.stoken)) {
            mParam.put("stoken", this.stoken);
        }

        try {
            (new ApiRequestSender(mContext)).sendRequest(mApiName, mParam, null, mApiName, Request.Priority.IMMEDIATE, "default", new ApiCallback() {
                @Override
                public <T> void onResponse(ApiResponse<T> request) {
                    Intrinsics.checkParameterIsNotNull(request, "request");
                    String responseData = request.getResponseBody();
                    Intrinsics.checkExpressionValueIsNotNull(responseData, "request.responseData");
                    FeedViewModel.this.parseFeedResponse(mContext, addBottomProgress, checkForStoken, isFromRetry, responseData);
                }

                @Override
                public <T> void onFailure(ApiResponse<T> request) {
                    Intrinsics.checkParameterIsNotNull(request, "request");
                    if (AppUtils.isNetworkAvailable(mContext)) {
                        // The error text is one of two string resources, chosen by whether a
                        // network is available.
                        FeedViewModel.this.getErrorLiveData().setValue(mContext.getString(2131821092));
                    } else {
                        FeedViewModel.this.getErrorLiveData().setValue(mContext.getString(2131820910));
                    }

                }

                @Override
                public <T> void onStart(ApiResponse<T> request) {
                    Intrinsics.checkParameterIsNotNull(request, "request");
                }
            });
        } catch (Exception requestError) {
            requestError.printStackTrace();
            ErrorReporter.report(requestError);
            this.errorLiveData.setValue(mContext.getString(2131821092));
        }

    }

    /**
     * Only a "success" status publishes anything; any other status is ignored silently. Missing
     * keys or bad JSON throw, and the catch below turns that into the error text.
     */
    private final void parseFeedResponse(Context mContext, boolean addBottomProgress, boolean checkForStoken, boolean isFromRetry, String responseData) {
        try {
            JSONObject responseJson = new JSONObject(responseData);
            String status = responseJson.getString("status");
            if (Intrinsics.areEqual(status, "success")) {
                JSONObject mResponse = responseJson.getJSONObject("resp");
                // The token is stored before the array is parsed, so it changes even if parsing
                // then fails.
                this.stoken = mResponse.getString("stoken");
                JSONArray feedsArray = mResponse.getJSONArray("feed");
                Type token = (new FeedListTypeToken()).getType();
                ArrayList feeds = (new Gson()).fromJson(feedsArray.toString(), token);
                // With no bottom progress and no retry, feeds are published only when
                // checkForStoken is set, and the cache is not touched. Bottom progress with at
                // least one feed, or any retry, takes the else branch. For example,
                // addBottomProgress true with 3 feeds replaces the cache; addBottomProgress false
                // with checkForStoken false publishes nothing.
                if ((!addBottomProgress || feeds.size() <= 0) && !isFromRetry) {
                    if (checkForStoken) {
                        this.refreshLiveData.setValue(true);
                        this.feedsLiveData.setValue(feeds);
                    }
                } else {
                    FeedDao.clearFeeds(mContext);
                    FeedDao.saveFeeds(mContext, feeds);
                    this.updateLiveData.setValue(true);
                    this.feedsLiveData.setValue(feeds);
                }
            }
        } catch (Exception parseError) {
            ErrorReporter.report(parseError);
            parseError.printStackTrace();
            this.errorLiveData.setValue(mContext.getString(2131821092));
        }

    }

    /**
     * An empty string makes TextUtils.isEmpty true, so the next fetch is sent without a token.
     */
    public final void resetStoken() {
        this.stoken = "";
    }
}
