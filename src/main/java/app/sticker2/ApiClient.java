package app.sticker2;

import android.util.Log;

import bd.b0_2;
import bd.d0_2;
import bd.d_2;
import bd.w_2;
import bd.z_2;

import com.valrino.sloth_stickersapp.Application;
import com.squareup.picasso.p_2;
import com.squareup.picasso.q_2;

import java.io.File;
import java.util.concurrent.TimeUnit;

import td.c0_2;

public class ApiClient {

    private static c0_2 retrofit = null;

    public static c0_2 getRetrofit() {
        if (retrofit==null) {
            z_2 client = new z_2().C()
                    .a(createLoggingInterceptor())
                    .a(createOfflineCacheInterceptor())
                    .b(createNetworkCacheInterceptor())
                    .d(createCache())
                    .e(60, TimeUnit.SECONDS)
                    .L(60, TimeUnit.SECONDS)
                    .Q(60, TimeUnit.SECONDS)
                    .c();


            p_2 downloader = new p_2(client);
            q_2 picasso = new q_2.b_2(Application.getInstance())
                    .b(downloader)
                    .a();

            try {
                q_2.p(picasso);
            } catch (IllegalStateException ex) {
                // the shared Picasso instance may already be set
            }
            retrofit = new c0_2.b_2()
                    .c("https://backend.example/api/")
                    .f(client)
                    .a(ud.a_2.f())
                    .d();
        }
        return retrofit;
    }

    private static bd.c_2 createCache() {
        bd.c_2 cache = null;
        try {
            cache = new bd.c_2(new File(Application.getInstance().getCacheDir(), "wallpaper-cache"), 1024 * 1024 * 10);
        }catch (Exception e) {
        }
        return cache;
    }

    public static w_2 createNetworkCacheInterceptor() {
        return new w_2() {
            @Override
            public d0_2 a(w_2.a_2 chain) {
                d0_2 response = chain.b(chain.a());
                d_2 cacheControl = new d_2.a_2()
                        .j(2, TimeUnit.SECONDS)
                        .a();
                return response.P()
                        .i("Cache-Control", cacheControl.toString())
                        .c();
            }
        };
    }

    private static od.a_2 createLoggingInterceptor(){
        od.a_2 loggingInterceptor = new od.a_2(new od.a_2.b_2() {
            @Override
            public void a(String message) {
                Log.v("url", message);
            }
        });
        loggingInterceptor.e(od.a_2.a_3.NONE);
        return loggingInterceptor;
    }
    
    public static w_2 createOfflineCacheInterceptor() {
        return new w_2() {
            @Override
            public d0_2 a(w_2.a_2 chain) {
                b0_2 request = chain.a();

                if (!Application.isOnline()) {
                    d_2 cacheControl = new d_2.a_2()
                            .k(30, TimeUnit.DAYS)
                            .a();

                    request = request.i()
                            .b(cacheControl)
                            .a();
                }
                return chain.b(request);
            }
        };
    }
}
