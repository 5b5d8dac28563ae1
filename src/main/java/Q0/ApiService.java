package Q0;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    @POST("profile") Call<JsonObject> fetchProfile(@Body JsonObject body);

    @POST("balance") Call<JsonObject> fetchBalance(@Body JsonObject body);

    @GET("support") Call<JsonObject> fetchSupportContacts();

    @GET("version") Call<JsonObject> fetchVersion();

    /** statement, mlm and faqs answer rows; transfer and password answer a message. */
    @POST("{section}") Call<JsonObject> postSection(@Path("section") String section, @Body JsonObject body);
}
