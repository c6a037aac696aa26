package in.oku.xell.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit endpoints of ApiClient. Every call takes the full URL, so the base URL only serves
 * Retrofit's builder; replies arrive as the raw JSON text. Bodies are Gson objects sent as JSON.
 */
public interface NetworkAPI {

    @GET
    Call<String> getData(@Url String url, @HeaderMap Map<String, String> header);

    /** The query map is sent as the query string. */
    @GET
    Call<String> getData(@Url String url, @HeaderMap Map<String, String> header, @QueryMap Map<String, Object> query);

    @POST
    Call<String> postData(@Url String url, @Body JsonObject body);

    @POST
    Call<String> postData(@Url String url, @HeaderMap Map<String, String> header);

    @POST
    Call<String> postData(@Url String url, @HeaderMap Map<String, String> header, @Body JsonObject body);

    @PUT
    Call<String> putData(@Url String url, @HeaderMap Map<String, String> header);

    @PUT
    Call<String> putData(@Url String url, @HeaderMap Map<String, String> header, @Body JsonObject body);

    /** DELETE carries a JSON body, which plain @DELETE does not allow. */
    @HTTP(method = "DELETE", hasBody = true)
    Call<String> deleteData(@Url String url, @HeaderMap Map<String, String> header, @Body JsonObject body);
}
