package Q0;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static String baseUrl;
    private static ApiService service;

    /** The server's address is the setting api.url, a system property. */
    public static synchronized ApiService getService() {
        String url = System.getProperty("api.url", "http://127.0.0.1:8080/");
        if (!url.equals(baseUrl)) {
            baseUrl = url;
            service = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
        }
        return service;
    }
}
