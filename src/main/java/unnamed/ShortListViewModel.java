/*
 * Holds the short-list screen state as three LiveData streams and a growing backing list.
 * loadShortList appends each page read from ShortListDao to items and posts that same list.
 * updateShortList sends a save or delete call and, on a success status, updates the local record
 * and posts true on saved. Failures and an empty first load are reported as toast strings.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import com.android.volley.Request;

import in.oku.entity.ShortListEntity;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public final class ShortListViewModel extends ViewModel {
    private final MutableLiveData<ArrayList<ShortListEntity>> shortList = new MutableLiveData();
    private final MutableLiveData<String> toastMessage = new MutableLiveData();
    private final MutableLiveData<Boolean> saved = new MutableLiveData();
    /**
     * Accumulates every loaded page across calls and is only ever appended to; the same ArrayList
     * instance is posted each time.
     */
    private final ArrayList items = new ArrayList();

    public final MutableLiveData<ArrayList<ShortListEntity>> getShortList() {
        return this.shortList;
    }

    public final MutableLiveData<String> getToastMessage() {
        return this.toastMessage;
    }

    public final MutableLiveData<Boolean> getSaved() {
        return this.saved;
    }

    public final void loadShortList(Context mContext, int mSkipValue) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        ArrayList listItems = ShortListDao.getFirstPage(mContext, mSkipValue);
        Intrinsics.checkExpressionValueIsNotNull(listItems, "ShortListDao\n   …mDB(mContext, mSkipValue)");
        // An empty page toasts only when nothing was loaded before; otherwise the existing items
        // are posted again, unchanged, because adding an empty page changes nothing.
        if (listItems.isEmpty()) {
            if (this.items.isEmpty()) {
                this.toastMessage.setValue(mContext.getString(2131821077));
            } else {
                this.items.addAll(listItems);
                this.shortList.setValue(this.items);
            }
        } else {
            this.items.addAll(listItems);
            this.shortList.setValue(this.items);
        }

    }

    public final void updateShortList(final Context mContext, final ShortListEntity mShortListEntity, JSONObject mParam, String mApiName, final boolean isSave) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mShortListEntity, "mShortListEntity");
        Intrinsics.checkParameterIsNotNull(mParam, "mParam");
        Intrinsics.checkParameterIsNotNull(mApiName, "mApiName");
        // Any pending request under the same API name is cancelled first, so a quick second update
        // cuts off the first.
        VolleyRequestManager.getInstance(mContext).cancelRequests(mApiName);

        try {
            ApiRequestSender loader = new ApiRequestSender(mContext);
            loader.sendRequest(mApiName, mParam, null, mApiName, Request.Priority.IMMEDIATE, "default", new ApiCallback() {
                @Override
                public <T> void onStart(ApiResponse<T> request) {
                    Intrinsics.checkParameterIsNotNull(request, "request");
                }

                @Override
                public <T> void onFailure(ApiResponse<T> request) {
                    Intrinsics.checkParameterIsNotNull(request, "request");
                    // The message depends on whether the network is available when the failure
                    // arrives.
                    if (AppUtils.isNetworkAvailable(mContext)) {
                        ShortListViewModel.this.getToastMessage().setValue(mContext.getString(2131821092));
                    } else {
                        ShortListViewModel.this.getToastMessage().setValue(mContext.getString(2131820910));
                    }

                }

                @Override
                public <T> void onResponse(ApiResponse<T> request) {
                    Intrinsics.checkParameterIsNotNull(request, "request");

                    try {
                        JSONObject result = new JSONObject(request.getResponseBody());
                        // A status other than 'success' posts nothing at all, and only 'success'
                        // touches the DAO.
                        if (Intrinsics.areEqual(result.getString("status"), "success")) {
                            // isSave picks the DAO action for the property id, markSynced after a
                            // save and purgeDeleted after a delete, and saved is then set to true.
                            if (isSave) {
                                ShortListDao.markSynced(mContext, mShortListEntity.getPropId());
                            } else {
                                ShortListDao.purgeDeleted(mContext, mShortListEntity.getPropId());
                            }

                            ShortListViewModel.this.getSaved().setValue(true);
                        }
                    } catch (Exception e1) {
                        ErrorReporter.report(e1);
                        e1.printStackTrace();
                        ShortListViewModel.this.getToastMessage().setValue(mContext.getString(2131821092));
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            this.toastMessage.setValue(mContext.getString(2131821092));
        }

    }
}
