package a7;

import f7.f0_2;
import f7.g0_2;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Gives early access to {@code d} of an {@link a_2}, handed off to the implementation when
 * available.
 */
public final class d_2 implements a_2 {
    /**
     * a() returns this until the real component arrives, so callers must accept null files.
     */
    private static final h_2 c = new b_2();
    private final v7.a_2<a_2> a;
    private final AtomicReference<a_2> b = new AtomicReference<>(null);

    public d_2(v7.a_2<a_2> deferredComponent) {
        this.a = deferredComponent;
        // g runs once the deferred component is available, and until then b holds null.
        deferredComponent.a(this::g);
    }

    private void g(v7.b_2 component) {
        g_2.f().b("Crashlytics native component now available.");
        // The AtomicReference lets other threads see the component as soon as it is set.
        b.set((a_2) component.get());
    }

    private static void h(
            String sessionId,
            String generator,
            long startedAtSeconds,
            g0_2 staticSessionData,
            v7.b_2 component) {
        ((a_2) component.get())
                .d(sessionId, generator, startedAtSeconds, staticSessionData);
    }

    @Override
    public h_2 a(String sessionId) {
        a_2 concreteComponent = b.get();
        // Without a component this returns the null-file placeholder rather than blocking or
        // throwing.
        return concreteComponent == null ? c : concreteComponent.a(sessionId);
    }

    @Override
    public boolean b() {
        a_2 concreteComponent = b.get();
        // This reports false until the component is available.
        return concreteComponent != null && concreteComponent.b();
    }

    @Override
    public boolean c(String sessionId) {
        a_2 concreteComponent = b.get();
        return concreteComponent != null && concreteComponent.c(sessionId);
    }

    @Override
    public void d(
            String sessionId,
            String generator,
            long startedAtSeconds,
            g0_2 staticSessionData) {
        g_2.f().i("Deferring native open session: " + sessionId);

        // The call goes through the deferred component rather than b, so a session opened before
        // the component exists is still delivered to it later.
        a.a(
                provider ->
                        h(sessionId, generator, startedAtSeconds, staticSessionData, provider));
    }

    // Session files used while no native component is available.
    private static final class b_2 implements h_2 {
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
        public f0_2.a_2 d() {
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
