/*
 * ViewModel that loads search filter definitions from a bundled raw JSON resource into LiveData.
 * loadFilters reads the resource synchronously on the calling thread and publishes the result with
 * setValue, so it must be called on the main thread.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import in.oku.broex.BroexApp;
import in.oku.entity.SearchFilterEntity;

import org.json.JSONObject;

public final class SearchFilterViewModel extends ViewModel {
   private final MutableLiveData<SearchFilterEntity> filterLiveData = new MutableLiveData<>();

   public final MutableLiveData<SearchFilterEntity> getFilterLiveData() {
      return this.filterLiveData;
   }

   public final void loadFilters() {
      this.filterLiveData.setValue(this.readFilterEntity());
   }

   private final SearchFilterEntity readFilterEntity() {
      SearchFilterEntity entity;
      try {
         Context context = BroexApp.getAppContext();
         Intrinsics.checkExpressionValueIsNotNull(context, "BroexApp.getAppContext()");
         JSONObject json = AppUtils.readStreamJson(context.getResources().openRawResource(2131755014));
         // The JSON must contain top-level objects under values and flow, and a missing key throws
         // a JSONException.
         entity = new SearchFilterEntity(json.getJSONObject("values"), json.getJSONObject("flow"));
      } catch (Throwable thrown) {
         // Any failure, including checked JSON or IO errors, reaches the loadFilters caller
         // unchanged, and filterLiveData keeps its previous value.
         throw rethrow(thrown);
      }

      return entity;
   }

   // Lets checked exceptions pass through unchanged without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Generic erasure makes the cast a no-op at runtime. The RuntimeException return type only
      // lets call sites write throw, so the compiler treats that path as ending.
      throw (T) thrown;
   }
}
