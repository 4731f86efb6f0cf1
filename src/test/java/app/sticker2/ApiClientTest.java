/*
 * Checks the HTTP client setup in ApiClient under Robolectric: the offline and network cache
 * interceptors, the single shared client with the Picasso instance it sets, and the upload body
 * that reports progress. The cache tests send one real request to the TestBackend server. The
 * request goes through a client that chains the offline interceptor, a recorder and the network
 * interceptor, and the tests read the Cache-Control headers on each side. The progress test writes
 * a 5000-byte file through ProgressFileBody on a worker thread, then drains the main looper to
 * collect the callbacks.
 */
package app.sticker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.valrino.sloth_stickersapp.TestBackend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Returns two headers: first the request's Cache-Control as the recorder sees it after the
     * offline interceptor, then the response's Cache-Control after the network interceptor.
     * Application interceptors run in the order they are added, so the recorder must come after
     * the offline one to see its change.
     */
    private static List<String> cacheControlSent(boolean online) throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            // Removing the active network is how the offline case is produced; the online case
            // keeps Robolectric's default network.
            shadowOf(manager).setActiveNetworkInfo(null);
        }
        List<String> sent = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(ApiClient.createOfflineCacheInterceptor())
                .addInterceptor(chain -> {
                    sent.add(chain.request().header("Cache-Control"));
                    return chain.proceed(chain.request());
                })
                .addNetworkInterceptor(ApiClient.createNetworkCacheInterceptor())
                .build();
        try (Response response = client.newCall(new Request.Builder()
                .url(TestBackend.server().url() + "tags/all/API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/").build()).execute()) {
            sent.add(response.header("Cache-Control"));
        }
        return sent;
    }

    @Test
    public void onlineRequestsGoOutAsTheyAreAndAnswersMayBeCachedTwoSeconds() throws Exception {
        // The online request leaves Cache-Control unset, while the answer comes back marked
        // cacheable for two seconds.
        assertEquals(java.util.Arrays.asList(null, "max-age=2"), cacheControlSent(true));
    }

    @Test
    public void offlineRequestsAskForTheCacheUpToThirtyDaysOld() throws Exception {
        // 2592000 seconds is 30 days of 86400 seconds each.
        assertEquals("max-stale=2592000", cacheControlSent(false).get(0));
    }

    @Test
    public void theClientSetsTheSharedPicassoAndIsMadeOnce() {
        assertSame(ApiClient.getClient(), ApiClient.getClient());
        assertTrue(Picasso.get() != null);
    }

    @Test
    public void progressFileBodyWritesTheFileAndReportsProgressUpToAHundredOnTheMainThread() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sticker.png");
        Files.write(file.toPath(), new byte[5000]);
        List<Integer> progress = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        ProgressFileBody body = new ProgressFileBody(file, percent -> {
            progress.add(percent);
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        });
        assertEquals("image/*", body.contentType().toString());
        assertEquals(5000, body.contentLength());
        Buffer sink = new Buffer();
        // Writing on another thread means the callbacks must be posted to the main looper, and the
        // main looper only delivers them at the idle below.
        Thread upload = new Thread(() -> body.writeTo(sink));
        upload.start();
        upload.join();
        assertEquals(5000, sink.size());
        shadowOf(Looper.getMainLooper()).idle();
        // These match steps of 2048 bytes, truncated: 2048·100/5000 = 40, 4096·100/5000 = 81, and
        // the full 5000 bytes give 100.
        assertEquals(java.util.Arrays.asList(40, 81, 100), progress);
        assertEquals(java.util.Arrays.asList(true, true, true), onMain);
    }
}
