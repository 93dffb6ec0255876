/*
 * Builds the single API client lazily from Global.SERVER_BASE, with Gson for JSON bodies and
 * RxJava Observables as return types.
 */
package vas.master.vpn.vasmaster.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import vas.master.vpn.vasmaster.Global;

/**
 * Makes the API client for Global.SERVER_BASE once; reset() drops it so the next call uses the
 * base URL current then.
 */
public class ApiFactory {
    private static ApiService apiService;

    /**
     * Synchronized so that two threads arriving together cannot each build a client; the base URL
     * is read only at build time.
     */
    public static synchronized ApiService getApi() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(Global.SERVER_BASE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    public static synchronized void reset() {
        // The next getApi() builds a new client, picking up any change to Global.SERVER_BASE made
        // in the meantime.
        apiService = null;
    }
}
