/*
 * Starts a Volley byte-array request for a URL, with priority, headers and a stream callback.
 */
package unnamed;

import com.android.volley.Request;
import java.io.InputStream;
import java.util.Map;

public interface ByteLoader {

   Request<byte[]> load(String url, StreamFetcher.StreamCallback<? super InputStream> callback, Request.Priority priority, Map<String, String> headers);

}
