/*
 * Holds small session helpers that read or reset stored preferences. They check a referrer string,
 * drop the subArea key from the saved filter JSON, reset feed preferences and save a version code.
 * Each method works directly on AppPrefs or PrefDataHandler and keeps no state of its own.
 */
package unnamed;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionViewModel
  extends ViewModel
{
  public final boolean isXellReferrer(String referrer)
  {
    // Null or empty referrers return false without being parsed.
    boolean empty = TextUtils.isEmpty(referrer);
    boolean result = false;
    if (!empty)
    {
      HashMap<String, String> params = CommonUtils.Helper.parseQueryParams(referrer);
      // True only when the parsed parameters map flow to exactly xell; any other value or a
      // missing key gives false.
      if (params.containsKey("flow") && "xell".equals(params.get("flow"))) {
        result = true;
      }
    }
    return result;
  }
  
  public final void removeSubArea()
  {
    try
    {
      String filter = AppPrefs.PrefStore.getFilter();
      CharSequence filterText = filter;
      // A null or empty stored filter is left as it is, and a filter without subArea is not
      // rewritten.
      if (filterText != null && filterText.length() != 0)
      {
        JSONObject filterJson = new JSONObject(filter);
        if (filterJson.has("subArea"))
        {
          filterJson.remove("subArea");
          AppPrefs.PrefStore.setFilter(filterJson.toString());
        }
      }
    }
    catch (JSONException e)
    {
      // A stored filter that is not valid JSON comes out as an undeclared JSONException.
      throw sneakyThrow(e);
    }
  }
  
  public final void resetFeedPreferences()
  {
    PrefDataHandler handler = PrefDataHandler.getInstance();
    handler.getEditor().putString("feedSortType", "RECENT");
    PrefDataHandler tooltipHandler = PrefDataHandler.getInstance();
    tooltipHandler.getEditor().putBoolean("feedRelevantTooltip", true);
    PrefDataHandler commitHandler = PrefDataHandler.getInstance();
    commitHandler.getEditor().commit();
  }
  
  public final void saveVersionCode()
  {
    PrefDataHandler handler = PrefDataHandler.getInstance();
    handler.getEditor().putInt("version_code", 75).commit();
  }
  
  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
