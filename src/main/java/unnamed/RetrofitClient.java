/*
 * Lazily builds one shared Retrofit instance. The baseUrl of the first getRetrofit call fixes it,
 * and later calls return the same instance whatever URL they pass. A network interceptor takes
 * effect only if set before that first call, because it is read only while building.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit;
    private static Interceptor networkInterceptor;

    public static Retrofit getRetrofit(String baseUrl) {
        if (retrofit == null) {
            Dispatcher dispatcher;
            dispatcher = new Dispatcher();
            // At most 3 requests run at once across all hosts; the rest wait in the dispatcher's
            // queue.
            dispatcher.setMaxRequests(3);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // This interceptor rebuilds each request with no changes and passes it on.
            httpClient.addInterceptor(i -> {
                Request request = i.request();

                request = request.newBuilder()
                                    .build();

                return i.proceed(request);
            }).dispatcher(dispatcher)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS);

            // Read once here, so changes after the client is built have no effect.
            Interceptor interceptor = RetrofitClient.networkInterceptor;
            if (interceptor != null) {
                httpClient.addNetworkInterceptor(interceptor);
            }
            OkHttpClient client = httpClient.build();

            retrofit = new Retrofit.Builder()
                                    .client(client)
                                    .addConverterFactory(ScalarsConverterFactory.create())
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .baseUrl(baseUrl)
                                    // replies reach their callbacks on the main thread, as Retrofit does on Android
                                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                                    .build();
        }
        return retrofit;
    }

    public static void setNetworkInterceptor(Interceptor networkInterceptor) {
        // Takes effect only if called before the first getRetrofit.
        RetrofitClient.networkInterceptor = networkInterceptor;
    }
}
