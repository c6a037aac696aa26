/*
 * Holds a requirement list screen's state as LiveData and runs every API call for it through
 * sendRequest, whose boolean flags decide how a success is handled. A message or delete call posts
 * a toast, a share call hands the server's text to a messaging app, a refresh does nothing more,
 * and any other call parses a "list" array into entities and may publish it. Failures go to
 * applyResult, which, for message and delete calls, republishes the list the caller stored
 * beforehand with setTempList. That means callers must stash the current list before those calls.
 * selectedIndex, totalCount and tempEntity are simple holders for the screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import com.android.volley.Request;

import com.google.gson.Gson;

import in.oku.entity.DemoPropertyEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RequirementViewModel extends ViewModel {

    /**
     * Set to an empty list after a successful message call, and restored from tempList when a
     * message or delete call fails.
     */
    private final MutableLiveData<ArrayList<DemoPropertyEntity>> propertyList = new MutableLiveData<>();
    /**
     * Set only for failed plain list loads; toasts cover every other outcome.
     */
    private final MutableLiveData<String> alertMessage = new MutableLiveData<>();
    private final MutableLiveData<String> toastMessage = new MutableLiveData<>();
    /**
     * Only ever set to true, when a load-more page is published.
     */
    private final MutableLiveData<Boolean> loadingFlag = new MutableLiveData<>();

    /**
     * -1 means nothing is selected; resetSelectedIndex brings it back to that value.
     */
    private int selectedIndex = -1;
    /**
     * Updated only when a list response has "totalCount"; otherwise the earlier value stays.
     */
    private int totalCount;

    /**
     * Backup of the list taken before a message or delete call, used by applyResult to roll back.
     */
    private ArrayList<DemoPropertyEntity> tempList = new ArrayList<>();
    private DemoPropertyEntity tempEntity = new DemoPropertyEntity();

    public MutableLiveData<ArrayList<DemoPropertyEntity>> getPropertyList() {
        return propertyList;
    }

    public MutableLiveData<String> getAlertMessage() {
        return alertMessage;
    }

    public MutableLiveData<String> getToastMessage() {
        return toastMessage;
    }

    public MutableLiveData<Boolean> getLoadingFlag() {
        return loadingFlag;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }


    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The flags are checked in a fixed order: isMessage, isDelete, isShare, then isRefresh, and
     * the first true one picks the success path. For example, isMessage and isDelete both true
     * acts as a message call. isSelectAll, isListAdd and isLoadMore only matter on the list path.
     */
    public void sendRequest(Context mContext, JSONObject mParam, String mApiName,
                            boolean isLoadMore, boolean isListAdd, boolean isMessage,boolean isDelete,
                            boolean isShare,boolean isRefresh, boolean isSelectAll) {

        try {
            new ApiRequestSender(mContext).sendRequest(
                    mApiName, mParam, null, mApiName,
                    Request.Priority.IMMEDIATE, "default",
                    new ApiCallback() {
                        @Override
                        public <T> void onStart(ApiResponse<T> request) {   }

                        @Override
                        public <T> void onResponse(ApiResponse<T> request) {
                            JSONObject mJsonObject;
                            try {
                                mJsonObject = new JSONObject(request.getResponseBody());
                                Log.e("Requirement----", "" + mJsonObject);

                                // A status other than "success" publishes nothing and skips
                                // applyResult, so observers see no change at all.
                                if ("success".equals(mJsonObject.getString("status"))) {
                                    if (isMessage) {
                                        // The backup is dropped because the call succeeded and no
                                        // rollback is needed.
                                        propertyList.setValue(new ArrayList<>());
                                        toastMessage.setValue(mJsonObject.getString("resp"));
                                        clearTempList();
                                    } else if (isDelete) {
                                        toastMessage.setValue("Requirement deleted successfully!");
                                        clearTempList();
                                    } else if (isShare) {
                                        String mShareResult;
                                        try {
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.setType("text/plain");
                                            // getPackageInfo throws NameNotFoundException when the
                                            // package is not installed, so the not-installed toast
                                            // is shown and the intent is never started.
                                            mContext.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                                            sendIntent.setPackage("com.whatsapp");
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, mJsonObject.getString("resp"));
                                            mContext.startActivity(sendIntent);
                                            mShareResult = "Requirement share successfully!";
                                        } catch (PackageManager.NameNotFoundException e) {
                                            mShareResult = "WhatsApp not Installed!";
                                        } catch (Exception e) {
                                            ErrorReporter.logException(e);
                                            e.printStackTrace();
                                            // Any other error, such as a missing "resp" or a
                                            // failing startActivity, is reported through
                                            // applyResult.
                                            applyResult(mContext,isMessage,isDelete,isRefresh,isShare);
                                            // The return skips the toast below, since mShareResult
                                            // is unassigned on this path.
                                            return;
                                        }
                                        toastMessage.setValue(mShareResult);
                                    } else if (!isRefresh) {
                                        if(mJsonObject.has("totalCount")){
                                            setTotalCount(mJsonObject.getInt("totalCount"));
                                        }
                                        // A missing "list" throws into the outer catch, so a plain
                                        // load ends in the alert from applyResult.
                                        JSONArray mMarray = mJsonObject.getJSONArray("list");
                                        // Gson maps the array using the type that
                                        // PropertyListTypeToken supplies.
                                        ArrayList<DemoPropertyEntity> mNewList = new Gson().fromJson(
                                                mMarray.toString(), new PropertyListTypeToken().getType());

                                        // Marks every entity on the new page as selected, so rows
                                        // loaded during select-all join the selection.
                                        if(isSelectAll){
                                            int size = mNewList.size();
                                            for (int i=0; i<size;i++) {
                                                DemoPropertyEntity mPropertyEntity = mNewList.get(i);
                                                mPropertyEntity.setSelectFlag(true);
                                            }
                                        }

                                        // isListAdd publishes no matter what isLoadMore is. Otherwise
                                        // only a load-more publishes and raises loadingFlag. A
                                        // later page with neither flag is parsed and then dropped.
                                        if(isListAdd){
                                            propertyList.setValue(mNewList);
                                        } else {
                                            if(isLoadMore){
                                                loadingFlag.setValue(true);
                                                propertyList.setValue(mNewList);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                                e.printStackTrace();
                                applyResult(mContext,isMessage,isDelete,isRefresh,isShare);
                            }
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> request) {
                            // Network and server failures take the same reporting path as parse
                            // errors.
                            applyResult(mContext, isMessage,isDelete, isRefresh, isShare);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
            // Covers errors thrown while building or queueing the request, before any callback
            // runs.
            applyResult(mContext,isMessage,isDelete,isRefresh,isShare);
        }
    }

    // Restores the previous list after a failed message/delete, otherwise reports the failure
    private void applyResult(Context mContext, boolean isMessage, boolean isDelete, boolean isRefresh, boolean isShare) {
        // After the rollback, refresh is checked before share. A plain load shows an alert whose
        // text depends on whether the network is available when the failure is handled.
        if (isMessage || isDelete) {
            // The copy matters: clearTempList right after would otherwise empty the list just
            // published.
            propertyList.setValue(new ArrayList<>(getTempList()));
            toastMessage.setValue(mContext.getString(R.string.something_went_wrong));
            clearTempList();
        } else {
            if (isRefresh) {
                toastMessage.setValue("Requirement refresh fail!");
            } else if (isShare) {
                toastMessage.setValue("Requirement share fail!");
            } else {
                if (AppUtils.isNetworkAvailable(mContext)) {
                    alertMessage.setValue(mContext.getString(R.string.something_went_wrong));
                } else {
                    alertMessage.setValue(mContext.getString(R.string.no_internet_message));
                }
            }
        }
    }

    /**
     * The old backup is cleared first. Then the caller's own list object is kept, not a copy, so a
     * later clearTempList also empties the list the caller passed.
     */
    public void setTempList(ArrayList<DemoPropertyEntity> mTempList) {
        clearTempList();
        this.tempList = mTempList;
    }

    public void clearTempList() {
        this.tempList.clear();
    }

    public ArrayList<DemoPropertyEntity> getTempList() {
        return tempList;
    }


    public void resetSelectedIndex() {
        this.selectedIndex = -1;
    }

    public DemoPropertyEntity getTempEntity() {
        return tempEntity;
    }

    public void setTempEntity(DemoPropertyEntity mTempEntity) {
        this.tempEntity = mTempEntity;
    }

    public void resetTempEntity(){
        // A fresh entity replaces the old one instead of clearing it, so references held elsewhere
        // keep their data.
        this.tempEntity = new DemoPropertyEntity();
    }
}
