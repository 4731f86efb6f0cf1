/*
 * Stands in for a CrashlyticsNativeComponent that arrives later through a Deferred. When it
 * arrives, the constructor's whenAvailable callback stores it in availableNativeComponent. Until
 * then the query methods answer as if no native crash data exists, returning false or the
 * placeholder provider whose files are all null. prepareNativeSession is instead queued on the
 * Deferred, so a session opened before arrival is still prepared once the component exists.
 */
package com.google.firebase.crashlytics.internal;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Gives early access to {@code prepareNativeSession} of a {@link CrashlyticsNativeComponent},
 * handed off to the implementation when available.
 */
public final class CrashlyticsNativeComponentDeferredProxy implements CrashlyticsNativeComponent {
    /**
     * getSessionFileProvider returns this until the real component arrives, so callers must
     * accept null files.
     */
    private static final NativeSessionFileProvider MISSING_NATIVE_SESSION_FILE_PROVIDER =
            new MissingNativeSessionFileProvider();
    /**
     * Kept so that prepareNativeSession can queue calls on it after construction.
     */
    private final Deferred<CrashlyticsNativeComponent> deferredNativeComponent;
    /**
     * Starts null and is filled by setNativeComponent; the AtomicReference lets the query methods
     * read it without locking.
     */
    private final AtomicReference<CrashlyticsNativeComponent> availableNativeComponent =
            new AtomicReference<>(null);

    public CrashlyticsNativeComponentDeferredProxy(
            Deferred<CrashlyticsNativeComponent> deferredComponent) {
        this.deferredNativeComponent = deferredComponent;
        // setNativeComponent runs once the deferred component is available, and until then
        // availableNativeComponent holds null.
        deferredComponent.whenAvailable(this::setNativeComponent);
    }

    /**
     * Invoked by the Deferred with a provider of the now-available component.
     */
    private void setNativeComponent(Provider<CrashlyticsNativeComponent> component) {
        Logger.getLogger().d("Crashlytics native component now available.");
        // After this set, every query method forwards to the component.
        availableNativeComponent.set(component.get());
    }

    /**
     * Runs from the whenAvailable callback and takes the component from the provider passed in,
     * not from availableNativeComponent.
     */
    private static void prepareNativeSession(
            String sessionId,
            String generator,
            long startedAtSeconds,
            StaticSessionData staticSessionData,
            Provider<CrashlyticsNativeComponent> component) {
        component.get()
                .prepareNativeSession(sessionId, generator, startedAtSeconds, staticSessionData);
    }

    @Override
    public NativeSessionFileProvider getSessionFileProvider(String sessionId) {
        // Read into a local once so that the null check and the forwarded call see the same
        // component.
        CrashlyticsNativeComponent concreteComponent = availableNativeComponent.get();
        return concreteComponent == null
                ? MISSING_NATIVE_SESSION_FILE_PROVIDER
                : concreteComponent.getSessionFileProvider(sessionId);
    }

    @Override
    public boolean hasCrashDataForCurrentSession() {
        CrashlyticsNativeComponent concreteComponent = availableNativeComponent.get();
        // Short-circuits to false while the component is missing; hasCrashDataForSession follows
        // the same rule.
        return concreteComponent != null && concreteComponent.hasCrashDataForCurrentSession();
    }

    @Override
    public boolean hasCrashDataForSession(String sessionId) {
        CrashlyticsNativeComponent concreteComponent = availableNativeComponent.get();
        return concreteComponent != null && concreteComponent.hasCrashDataForSession(sessionId);
    }

    @Override
    public void prepareNativeSession(
            String sessionId,
            String generator,
            long startedAtSeconds,
            StaticSessionData staticSessionData) {
        // Logged for every call, whether or not the component has arrived.
        Logger.getLogger().v("Deferring native open session: " + sessionId);

        // The call goes through the deferred component rather than availableNativeComponent, so a
        // session opened before the component exists is still delivered to it later.
        deferredNativeComponent.whenAvailable(
                provider ->
                        prepareNativeSession(
                                sessionId, generator, startedAtSeconds, staticSessionData, provider));
    }

    // Session files used while no native component is available.
    private static final class MissingNativeSessionFileProvider
            implements NativeSessionFileProvider {
        @Override
        public File a() {
            return null;
        }

        @Override
        public File b() {
            return null;
        }

        @Override
        public File c() {
            return null;
        }

        @Override
        public CrashlyticsReport.ApplicationExitInfo getApplicationExitInfo() {
            return null;
        }

        @Override
        public File e() {
            return null;
        }

        @Override
        public File f() {
            return null;
        }

        @Override
        public File g() {
            return null;
        }
    }
}
