/*
 * Lazily builds one shared Retrofit instance and the OkHttp client behind it. It also registers a
 * Picasso singleton that loads images through the same client and disk cache. Requests pass
 * through the logging and offline interceptors, then the response cache. Only requests that reach
 * the network hit the network interceptor, which rewrites the response's cache header before the
 * cache stores it. Online, responses are therefore fresh for two seconds; offline, the cache may
 * serve copies up to thirty days stale.
 */
package app.sticker2;

import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.valrino.sloth_stickersapp.Application;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class ApiClient {

    /**
     * Null until the first getClient call. Afterwards the same instance is returned, so the
     * client, cache and Picasso setup are built only once.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit==null) {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .addInterceptor(createLoggingInterceptor())
                    .addInterceptor(createOfflineCacheInterceptor())
                    .addNetworkInterceptor(createNetworkCacheInterceptor())
                    .cache(createCache())
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();


            // Picasso shares this client, so image loads use the same cache, timeouts and
            // interceptors as API calls.
            OkHttp3Downloader downloader = new OkHttp3Downloader(client);
            Picasso picasso = new Picasso.Builder(Application.getInstance())
                    .downloader(downloader)
                    .build();

            try {
                Picasso.setSingletonInstance(picasso);
            } catch (IllegalStateException ex) {
                // the shared Picasso instance may already be set
            }
            // The base URL comes from the api.url system property when it is set, otherwise from a
            // built-in default. Callbacks of enqueued calls are posted to the main thread, and
            // bodies are converted with Gson.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.url", "https://backend.example/api/"))
                    .client(client)
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private static okhttp3.Cache createCache() {
        okhttp3.Cache cache = null;
        try {
            // The cache is 10 × 1024 × 1024 = 10,485,760 bytes in the app cache directory. If
            // creation throws, null is returned and the client is built with no cache.
            cache = new okhttp3.Cache(new File(Application.getInstance().getCacheDir(), "wallpaper-cache"), 1024 * 1024 * 10);
        }catch (Exception e) {
        }
        return cache;
    }

    public static Interceptor createNetworkCacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
                Response response = chain.proceed(chain.request());
                // Replacing Cache-Control on every network response with max-age=2 makes the cache
                // treat the stored copy as fresh for two seconds, whatever header the server sent.
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(2, TimeUnit.SECONDS)
                        .build();
                return response.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
        };
    }

    private static okhttp3.logging.HttpLoggingInterceptor createLoggingInterceptor(){
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.v("url", message);
            }
        });
        // At level NONE, requests pass through without the logger being called. A higher level
        // would send each line to the verbose log under tag url.
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }
    
    public static Interceptor createOfflineCacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
                Request request = chain.request();

                // Only offline requests are changed. max-stale of 30 days lets the cache answer
                // with a stored response up to 30 days past its freshness; with no usable cached
                // copy, the request proceeds as usual.
                if (!Application.isOnline()) {
                    CacheControl cacheControl = new CacheControl.Builder()
                            .maxStale(30, TimeUnit.DAYS)
                            .build();

                    request = request.newBuilder()
                            .cacheControl(cacheControl)
                            .build();
                }
                return chain.proceed(request);
            }
        };
    }
}
