/*
 * Captures the generic type List of NotificationModel so that Gson can deserialize a JSON array
 * into it.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import in.oku.xell.model.NotificationModel;

import java.util.List;

public final class NotificationListTypeToken extends TypeToken<List<? extends NotificationModel>> {
    NotificationListTypeToken() {}
}
