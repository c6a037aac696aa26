/*
 * Gson type token for decoding a JSON array into ArrayList<FeedEntity>.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import in.oku.entity.FeedEntity;

import java.util.ArrayList;

public final class FeedListTypeToken extends TypeToken<ArrayList<FeedEntity>> {
    FeedListTypeToken() {}
}
