package app.base.lib.net;

import java.util.concurrent.TimeUnit;

import lib.base.core.util.JsonUtil;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 单例（Gson + RxJava2 + OkHttp）。
 * <p>
 * The base URL is read from UrlConfig on every create; when the setting changed, Retrofit is
 * built again on the same OkHttpClient.
 */
public class RetrofitProvider {
    private static final RetrofitProvider INSTANCE = new RetrofitProvider();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();
    private Retrofit retrofit;
    private String baseUrl;

    public static RetrofitProvider getInstance() {
        return INSTANCE;
    }

    private RetrofitProvider() {
    }

    public synchronized <T> T create(Class<T> service) {
        String url = UrlConfig.getApiBaseUrl();
        if (retrofit == null || !url.equals(baseUrl)) {
            baseUrl = url;
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(JsonUtil.getGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }
}
