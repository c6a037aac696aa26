/*
 * Runs one inventory API call per requestInventory and reports the outcome through four LiveData
 * fields: items, message, status and a remove-last flag. On a "success" status the boolean
 * arguments pick one branch: clearAll wins over isDelete, which wins over isShare, and otherwise a
 * page is parsed unless isRefresh is set. A failure callback, an exception while handling the
 * response, or an exception while sending all go to publishStatus, which checks the flags in its
 * own order. tempList is what publishStatus puts back into the items when a clearAll or delete
 * request fails.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import com.android.volley.Request;

import com.google.gson.Gson;

import in.oku.entity.DemoPropertyEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class InventoryViewModel extends ViewModel {
    private final MutableLiveData<ArrayList<DemoPropertyEntity>> itemsLiveData;

    @NotNull
    public final MutableLiveData<ArrayList<DemoPropertyEntity>> getItemsLiveData() {
        return this.itemsLiveData;
    }

    private final MutableLiveData<String> messageLiveData;

    @NotNull
    public final MutableLiveData<String> getMessageLiveData() {
        return this.messageLiveData;
    }

    private final MutableLiveData<String> statusLiveData;

    @NotNull
    public final MutableLiveData<String> getStatusLiveData() {
        return this.statusLiveData;
    }

    private final MutableLiveData<Boolean> removeLastLiveData;

    @NotNull
    public final MutableLiveData<Boolean> getRemoveLastLiveData() {
        return this.removeLastLiveData;
    }

    /**
     * Starts at -1, the same value resetSelectedIndex restores.
     */
    private int selectedIndex;

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Changed only by a successful page response that carries totalCount; otherwise the earlier
     * value stays.
     */
    private int totalCount;

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Exactly one outcome branch runs per response; with only isRefresh set a successful response
     * publishes nothing, and a parsed page with neither replaceList nor setLoading is dropped.
     */
    public final void requestInventory(@NotNull final Context mContext, @NotNull JSONObject mParam, @NotNull String mApiName, boolean setLoading, final boolean replaceList, boolean clearAll, boolean isDelete, boolean isShare, boolean isRefresh, boolean selectAll) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mParam, "mParam");
        Intrinsics.checkParameterIsNotNull(mApiName, "mApiName");

        try {
            new ApiRequestSender(mContext).sendRequest(mApiName, mParam, null, mApiName,
                    Request.Priority.IMMEDIATE, "default",
                    new ApiCallback() {

                        @Override
                        public <T> void onFailure(ApiResponse<T> request) {
                            Intrinsics.checkParameterIsNotNull(request, "request");
                            new Bundle().putString("mtype", "inventory");
                            InventoryViewModel.this.publishStatus(mContext, clearAll, isDelete, isRefresh, isShare);
                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> request) {
                            // Default status for the share branch, replaced only after
                            // startActivity returns.
                            String message = "WhatsApp not Installed";
                            Intrinsics.checkParameterIsNotNull(request, "request");
                            JSONObject response = (JSONObject) null;

                            try {
                                response = new JSONObject(request.getResponseBody());
                                Log.e("Inventory----", "" + response);
                                // Any status other than "success" publishes nothing; only an
                                // exception in this block reaches publishStatus.
                                if (Intrinsics.areEqual(response.getString("status"), "success")) {
                                    if (clearAll) {
                                        // Posts an empty list, then the response text as status,
                                        // then empties tempList so a later failed clearAll
                                        // restores nothing.
                                        InventoryViewModel.this.getItemsLiveData().setValue(new ArrayList());
                                        InventoryViewModel.this.getStatusLiveData().setValue(response.getString("resp"));
                                        InventoryViewModel.this.clearTempList();
                                    } else if (isDelete) {
                                        InventoryViewModel.this.getStatusLiveData().setValue("Inventory deleted successfully!");
                                        InventoryViewModel.this.clearTempList();
                                    } else if (!isShare) {
                                        if (!isRefresh) {
                                            if (response.has("totalCount")) {
                                                // Read only when the key is present, so a page
                                                // without it keeps the previous total.
                                                InventoryViewModel.this.setTotalCount(response.getInt("totalCount"));
                                            }

                                            JSONArray jsonArray = response.getJSONArray("list");

                                            Type listType = (new PropertyListTypeToken()).getType();
                                            ArrayList mNewList = (new Gson()).fromJson(jsonArray.toString(), listType);
                                            int i;
                                            int size;
                                            // With selectAll every parsed entity is marked
                                            // selected before it is published.
                                            if (selectAll) {
                                                size = mNewList.size();

                                                for (i = 0; i < size; ++i) {
                                                    Object item = mNewList.get(i);
                                                    Intrinsics.checkExpressionValueIsNotNull(item, "mNewList[i]");
                                                    ((DemoPropertyEntity) item).setSelectFlag(true);
                                                }
                                            }

                                            // setValue notifies active observers at once, so with
                                            // setLoading the remove-last signal is handled before
                                            // the page. Example: replaceList false and setLoading
                                            // true post true to removeLastLiveData, then the new
                                            // page.
                                            if (replaceList) {
                                                InventoryViewModel.this.getItemsLiveData().setValue(mNewList);
                                            } else if (setLoading) {
                                                InventoryViewModel.this.getRemoveLastLiveData().setValue(true);
                                                InventoryViewModel.this.getItemsLiveData().setValue(mNewList);
                                            }
                                        }
                                    } else {
                                        try {
                                            Intent intent = new Intent("android.intent.action.SEND");
                                            intent.setType("text/plain");
                                            // getPackageInfo throws NameNotFoundException when the
                                            // package is absent, which skips setPackage and
                                            // startActivity.
                                            mContext.getPackageManager().getPackageInfo("com.whatsapp", 128);
                                            intent.setPackage("com.whatsapp");
                                            intent.putExtra("android.intent.extra.TEXT", response.getString("resp"));
                                            mContext.startActivity(intent);
                                            message = "Inventory share successfully!";
                                        } catch (PackageManager.NameNotFoundException notInstalled) {
                                            // WhatsApp is missing: the default message is reported
                                        }

                                        InventoryViewModel.this.getStatusLiveData().setValue(message);
                                    }
                                }
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                                e.printStackTrace();
                                InventoryViewModel.this.publishStatus(mContext, clearAll, isDelete, isRefresh, isShare);
                            }
                        }

                        @Override
                        public <T> void onStart(ApiResponse<T> request) {
                            Intrinsics.checkParameterIsNotNull(request, "request");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
            (new Bundle()).putString("mtype", "inventory");
            this.publishStatus(mContext, clearAll, isDelete, isRefresh, isShare);
        }
    }

    private ArrayList<DemoPropertyEntity> tempList;

    /**
     * The old list is cleared in place before the reference is swapped, so a list obtained earlier
     * from getTempList becomes empty.
     */
    public final void setTempList(@NotNull ArrayList<DemoPropertyEntity> mTempList) {
        Intrinsics.checkParameterIsNotNull(mTempList, "mTempList");
        this.tempList.clear();
        this.tempList = mTempList;
    }

    @NotNull
    public final ArrayList<DemoPropertyEntity> getTempList() {
        return this.tempList;
    }

    public final void clearTempList() {
        this.tempList.clear();
    }

    public final void resetSelectedIndex() {
        this.selectedIndex = -1;
    }

    private DemoPropertyEntity tempEntity;

    public final void setTempEntity(@NotNull DemoPropertyEntity mTempEntity) {
        Intrinsics.checkParameterIsNotNull(mTempEntity, "mTempEntity");
        this.clearTempEntity();
        this.tempEntity = mTempEntity;
    }

    @NotNull
    public final DemoPropertyEntity getTempEntity() {
        return this.tempEntity;
    }

    public final void clearTempEntity() {
        this.tempEntity = new DemoPropertyEntity();
    }

    /**
     * clearAll and isDelete both put tempList back into the items and report the same resource
     * string; isRefresh and isShare report fixed status texts. Only when no flag is set does the
     * message channel get a string, chosen by network availability.
     */
    private final void publishStatus(Context context, boolean clearAll, boolean isDelete, boolean isRefresh, boolean isShare) {
        if (clearAll) {
            // A copy is posted because tempList is cleared on the next line; posting tempList
            // itself would empty the list observers just received. The delete branch posts
            // tempList as is and keeps it.
            this.itemsLiveData.setValue(new ArrayList<>(this.getTempList()));
            this.statusLiveData.setValue(context.getString(2131821092));
            this.clearTempList();
        } else if (isDelete) {
            this.itemsLiveData.setValue(this.getTempList());
            this.statusLiveData.setValue(context.getString(2131821092));
        } else if (isRefresh) {
            this.statusLiveData.setValue("Inventory refresh fail!");
        } else if (isShare) {
            this.statusLiveData.setValue("Inventory share fail!");
        } else if (AppUtils.isNetworkAvailable(context)) {
            this.messageLiveData.setValue(context.getString(2131821092));
        } else {
            this.messageLiveData.setValue(context.getString(2131820910));
        }
    }

    public InventoryViewModel() {
        this.itemsLiveData = new MutableLiveData();
        this.messageLiveData = new MutableLiveData();
        this.statusLiveData = new MutableLiveData();
        this.removeLastLiveData = new MutableLiveData();
        this.selectedIndex = -1;
        this.tempList = new ArrayList();
        this.tempEntity = new DemoPropertyEntity();
    }
}
