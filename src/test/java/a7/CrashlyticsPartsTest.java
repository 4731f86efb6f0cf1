package a7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import f7.f0_2;
import f7.g0_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsPartsTest {

    /** A deferred component as Firebase hands one in: handlers wait until provide() is called. */
    static final class Deferred<T> implements v7.a_2<T> {
        private final List<v7.a_2.a_3<T>> waiting = new ArrayList<>();
        private T component;

        @Override
        public void a(v7.a_2.a_3<T> handler) {
            if (component != null) {
                handler.a(() -> component);
            } else {
                waiting.add(handler);
            }
        }

        void provide(T value) {
            component = value;
            waiting.forEach(handler -> handler.a(() -> value));
            waiting.clear();
        }
    }

    /** A native component that records the sessions it is given. */
    static final class NativeComponent implements a_2 {
        final List<String> sessions = new ArrayList<>();
        final h_2 files = new d_2(new Deferred<>()).a("none");

        @Override
        public void d(String sessionId, String generator, long startedAtSeconds, g0_2 staticSessionData) {
            sessions.add(sessionId + "/" + generator + "/" + startedAtSeconds);
        }

        @Override
        public h_2 a(String sessionId) {
            return files;
        }

        @Override
        public boolean c(String sessionId) {
            return sessionId.equals("crashed");
        }

        @Override
        public boolean b() {
            return true;
        }
    }

    @Test
    public void theNativeProxyWaitsForItsComponentThenHandsEverythingOn() {
        Deferred<a_2> deferred = new Deferred<>();
        d_2 proxy = new d_2(deferred);
        h_2 placeholder = proxy.a("s1");
        assertNull(placeholder.a());
        assertNull(placeholder.d());
        assertNull(placeholder.g());
        assertFalse(proxy.b());
        assertFalse(proxy.c("crashed"));
        proxy.d("early", "gen", 7, new g0_2());

        NativeComponent component = new NativeComponent();
        deferred.provide(component);
        assertEquals(Arrays.asList("early/gen/7"), component.sessions);
        assertTrue(proxy.b());
        assertTrue(proxy.c("crashed"));
        assertSame(component.files, proxy.a("s2"));
        proxy.d("late", "gen", 8, new g0_2());
        assertEquals(Arrays.asList("early/gen/7", "late/gen/8"), component.sessions);
    }

    @Test
    public void processDetailsComeFromTheActivityManagerWithAFallback() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(
                context.getApplicationInfo().processName, Process.myPid(), null);
        main.uid = context.getApplicationInfo().uid;
        main.importance = 100;
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other:remote", 4242, null);
        other.uid = main.uid;
        ActivityManager.RunningAppProcessInfo foreign = new ActivityManager.RunningAppProcessInfo("foreign", 5353, null);
        foreign.uid = main.uid + 1;
        shadowOf(manager).setProcesses(Arrays.asList(main, other, foreign));

        List<f0_2.e_2.d_2.a_2.c_2> all = i_2.a.d(context);
        assertEquals(2, all.size());
        assertTrue(all.get(0).defaultProcess);
        assertFalse(all.get(1).defaultProcess);
        f0_2.e_2.d_2.a_2.c_2 current = i_2.a.e(context);
        assertEquals(Process.myPid(), current.pid);
        assertEquals(100, current.importance);

        shadowOf(manager).setProcesses(Arrays.asList(other));
        f0_2.e_2.d_2.a_2.c_2 fallback = i_2.a.e(context);
        assertEquals(Process.myPid(), fallback.pid);
        assertEquals(0, fallback.importance);
        assertFalse(fallback.defaultProcess);
    }

    @Test
    public void theMaskResetsOnlyTheArgumentsWhoseBitIsSet() {
        f0_2.e_2.d_2.a_2.c_2 kept = i_2.c(i_2.a, "p", 5, 300, true, 0, null);
        assertEquals(5, kept.pid);
        assertEquals(300, kept.importance);
        assertTrue(kept.defaultProcess);
        f0_2.e_2.d_2.a_2.c_2 reset = i_2.c(i_2.a, "p", 5, 300, true, 2 | 4 | 8, null);
        assertEquals("p", reset.processName);
        assertEquals(0, reset.pid);
        assertEquals(0, reset.importance);
        assertFalse(reset.defaultProcess);
        assertFalse(i_2.a.a("p", 5, 300).defaultProcess);
    }

    @Test
    public void theRolloutsSubscriberIsRegisteredOnceTheInteropArrives() {
        Deferred<g8.a_2> deferred = new Deferred<>();
        List<String> registered = new ArrayList<>();
        g8.a_2 interop = (namespace, subscriber) -> registered.add(namespace + ":" + subscriber.getClass().getSimpleName());
        k_2 proxy = new k_2(deferred);
        proxy.c(null);
        proxy.c(new e7.l_2());
        assertTrue(registered.isEmpty());
        deferred.provide(interop);
        assertEquals(Arrays.asList("firebase:e_2"), registered);
    }
}
