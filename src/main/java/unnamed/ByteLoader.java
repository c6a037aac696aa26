package unnamed;

import java.io.InputStream;
import java.util.Map;

public interface ByteLoader {

   /**
    * Loads url with the given priority and headers, streaming to callback.
    */
   RequestConfig<byte[]> load(String url, StreamFetcher.StreamCallback<? super InputStream> callback, RequestConfig.Priority priority, Map<String, String> headers);

}
