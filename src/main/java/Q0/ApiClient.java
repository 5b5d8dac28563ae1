/*
 * Declares the server's JSON endpoints for Retrofit and hands out one shared implementation whose
 * base URL is read from the api.url system property on every call. The implementation is rebuilt
 * only when that value differs from the one last used, so setting the property points later calls
 * at another server. Retrofit rejects a base URL that does not end in a slash.
 */
package Q0;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class ApiClient {

    public interface Service {

        @POST("profile") Call<JsonObject> fetchProfile(@Body JsonObject body);

        @POST("balance") Call<JsonObject> fetchBalance(@Body JsonObject body);

        @GET("support") Call<JsonObject> fetchSupportContacts();

        @GET("version") Call<JsonObject> fetchVersion();

        /**
         * The section name is the request path, so postSection("faqs", body) posts to faqs under
         * the base URL.
         */
        @POST("{section}") Call<JsonObject> postSection(@Path("section") String section, @Body JsonObject body);
    }

    private static String url;
    private static Service service;

    public static synchronized Service getService() {
        String address = System.getProperty("api.url", "http://127.0.0.1:8080/");
        if (!address.equals(url)) {
            service = new Retrofit.Builder().baseUrl(address).addConverterFactory(GsonConverterFactory.create()).build().create(Service.class);
            url = address;
        }
        return service;
    }
}
