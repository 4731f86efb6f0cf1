/*
 * Exercises Crashlytics pieces that bridge deferred Firebase components and process lookup: the
 * native-component proxy, the remote-config proxy and ProcessDetailsProvider. WaitingDeferred
 * plays Firebase's role and queues handlers until provide() supplies the component. That lets each
 * test check what a proxy does before and after its dependency arrives. NativeComponent records
 * prepared sessions and answers crash-data queries, so the proxy's forwarding can be observed. The
 * process test gives Robolectric's ActivityManager a fixed list of running processes and reads
 * back what the provider builds.
 */
package com.google.firebase.crashlytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop;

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
    static final class WaitingDeferred<T> implements Deferred<T> {
        /**
         * Handlers registered before provide(); each one is called once and then dropped.
         */
        private final List<DeferredHandler<T>> waiting = new ArrayList<>();
        /**
         * Null until provide(); this field decides between calling a handler at once and queuing
         * it.
         */
        private T component;

        @Override
        public void whenAvailable(DeferredHandler<T> handler) {
            if (component != null) {
                handler.handle(() -> component);
            } else {
                waiting.add(handler);
            }
        }

        /**
         * Stores the value first, so a handler that registers during the replay runs at once
         * instead of being added to the list being walked. Clearing the list stops a second
         * provide() from calling the earlier handlers again.
         */
        void provide(T value) {
            component = value;
            waiting.forEach(handler -> handler.handle(() -> value));
            waiting.clear();
        }
    }

    /** A native component that records the sessions it is given. */
    static final class NativeComponent implements CrashlyticsNativeComponent {
        final List<String> sessions = new ArrayList<>();
        /**
         * Taken from a proxy whose deferred never gets a component, so it is that proxy's
         * placeholder provider. The test only needs a distinct object to compare by identity.
         */
        final NativeSessionFileProvider files =
                new CrashlyticsNativeComponentDeferredProxy(new WaitingDeferred<>()).getSessionFileProvider("none");

        @Override
        public void prepareNativeSession(String sessionId, String generator, long startedAtSeconds, StaticSessionData staticSessionData) {
            sessions.add(sessionId + "/" + generator + "/" + startedAtSeconds);
        }

        @Override
        public NativeSessionFileProvider getSessionFileProvider(String sessionId) {
            return files;
        }

        @Override
        public boolean hasCrashDataForSession(String sessionId) {
            // Only the session id "crashed" has crash data, which lets the test tell a forwarded
            // answer from the proxy's own false.
            return sessionId.equals("crashed");
        }

        @Override
        public boolean hasCrashDataForCurrentSession() {
            return true;
        }
    }

    @Test
    public void theNativeProxyWaitsForItsComponentThenHandsEverythingOn() {
        WaitingDeferred<CrashlyticsNativeComponent> deferred = new WaitingDeferred<>();
        CrashlyticsNativeComponentDeferredProxy proxy = new CrashlyticsNativeComponentDeferredProxy(deferred);
        NativeSessionFileProvider placeholder = proxy.getSessionFileProvider("s1");
        // Before the component arrives, the placeholder provider returns null for each file and
        // the proxy reports no crash data.
        assertNull(placeholder.a());
        assertNull(placeholder.getApplicationExitInfo());
        assertNull(placeholder.g());
        assertFalse(proxy.hasCrashDataForCurrentSession());
        assertFalse(proxy.hasCrashDataForSession("crashed"));
        // Called while no component exists, so the proxy has to keep this call until the component
        // is provided.
        proxy.prepareNativeSession("early", "gen", 7, new StaticSessionData());

        NativeComponent component = new NativeComponent();
        deferred.provide(component);
        // The early session reaches the component, recorded as id/generator/start seconds, once
        // provide() runs.
        assertEquals(Arrays.asList("early/gen/7"), component.sessions);
        assertTrue(proxy.hasCrashDataForCurrentSession());
        assertTrue(proxy.hasCrashDataForSession("crashed"));
        // After provide(), the proxy hands back the component's own provider, whatever session id
        // is asked for.
        assertSame(component.files, proxy.getSessionFileProvider("s2"));
        // A later call is forwarded directly and lands after the replayed one.
        proxy.prepareNativeSession("late", "gen", 8, new StaticSessionData());
        assertEquals(Arrays.asList("early/gen/7", "late/gen/8"), component.sessions);
    }

    @Test
    public void processDetailsComeFromTheActivityManagerWithAFallback() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Three processes: this app's main process with the current pid and importance 100, a
        // second process with the same uid, and one whose uid is one higher.
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(
                context.getApplicationInfo().processName, Process.myPid(), null);
        main.uid = context.getApplicationInfo().uid;
        main.importance = 100;
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other:remote", 4242, null);
        other.uid = main.uid;
        ActivityManager.RunningAppProcessInfo foreign = new ActivityManager.RunningAppProcessInfo("foreign", 5353, null);
        foreign.uid = main.uid + 1;
        shadowOf(manager).setProcesses(Arrays.asList(main, other, foreign));

        List<ProcessDetails> all = ProcessDetailsProvider.INSTANCE.getAppProcessDetails(context);
        // The process with the other uid is left out, which leaves two.
        assertEquals(2, all.size());
        // The entry named after the application's process is the default one.
        assertTrue(all.get(0).defaultProcess);
        assertFalse(all.get(1).defaultProcess);
        ProcessDetails current = ProcessDetailsProvider.INSTANCE.getCurrentProcessDetails(context);
        assertEquals(Process.myPid(), current.pid);
        assertEquals(100, current.importance);

        // With the current pid missing from the list, getCurrentProcessDetails still answers with
        // the current pid, importance 0 and not default.
        shadowOf(manager).setProcesses(Arrays.asList(other));
        ProcessDetails fallback = ProcessDetailsProvider.INSTANCE.getCurrentProcessDetails(context);
        assertEquals(Process.myPid(), fallback.pid);
        assertEquals(0, fallback.importance);
        assertFalse(fallback.defaultProcess);
    }

    @Test
    public void theMaskResetsOnlyTheArgumentsWhoseBitIsSet() {
        // Mask 0 keeps every argument as passed.
        ProcessDetails kept = ProcessDetailsProvider.buildProcessDetailsWithDefaults(
                ProcessDetailsProvider.INSTANCE, "p", 5, 300, true, 0, null);
        assertEquals(5, kept.pid);
        assertEquals(300, kept.importance);
        assertTrue(kept.defaultProcess);
        ProcessDetails reset = ProcessDetailsProvider.buildProcessDetailsWithDefaults(
                ProcessDetailsProvider.INSTANCE, "p", 5, 300, true, 2 | 4 | 8, null);
        assertEquals("p", reset.processName);
        assertEquals(0, reset.pid);
        assertEquals(0, reset.importance);
        assertFalse(reset.defaultProcess);
        // The three-argument builder leaves defaultProcess false here.
        assertFalse(ProcessDetailsProvider.INSTANCE.buildProcessDetails("p", 5, 300).defaultProcess);
    }

    @Test
    public void theRolloutsSubscriberIsRegisteredOnceTheInteropArrives() {
        WaitingDeferred<FirebaseRemoteConfigInterop> deferred = new WaitingDeferred<>();
        List<String> registered = new ArrayList<>();
        FirebaseRemoteConfigInterop interop = (namespace, subscriber) -> registered.add(namespace + ":" + subscriber.getClass().getSimpleName());
        RemoteConfigDeferredProxy proxy = new RemoteConfigDeferredProxy(deferred);
        // Both calls come before the interop exists, so nothing can be registered yet.
        proxy.setupListener(null);
        proxy.setupListener(new UserMetadata());
        assertTrue(registered.isEmpty());
        deferred.provide(interop);
        // Providing the interop yields one registration of a CrashlyticsRemoteConfigListener in
        // the firebase namespace, although setupListener was called twice.
        assertEquals(Arrays.asList("firebase:CrashlyticsRemoteConfigListener"), registered);
    }
}
