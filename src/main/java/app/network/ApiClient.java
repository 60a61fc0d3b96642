package app.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client. Its base URL is AppUtils.apiBaseUrl unless the system property
 * api.base.url points it elsewhere.
 */
public final class ApiClient {

    private static Retrofit retrofit;

    private ApiClient() {}

    public static synchronized Retrofit getInstance() {
        String baseUrl = System.getProperty("api.base.url", AppUtils.apiBaseUrl);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
