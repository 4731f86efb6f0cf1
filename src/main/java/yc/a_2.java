package yc;

import kotlinx.coroutines.selects.TrySelectDetailedResult;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Waiter;
import kotlinx.coroutines.CancelHandler;
import kotlinx.coroutines.CancellableContinuation;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.internal.Segment;

import kotlin.coroutines.CoroutineContext;

public class a_2<R> implements CancelHandler, b_2, Waiter {
    /**
     * Every change to state goes through this updater's compare-and-set, so concurrent callers see
     * one winner.
     */
    private static final AtomicReferenceFieldUpdater f = AtomicReferenceFieldUpdater.newUpdater(a_2.class, Object.class, "state");
    private CoroutineContext a;
    private List<a_2<R>.a_3> b;
    private Object c;
    private int d;
    private Object e;
    private volatile Object state;

    /** Starts in the registration state, in the given context. */
    public a_2(CoroutineContext context) {
        this.a = context;
        this.state = c_2.f();
    }

    /**
     * Returns null once the clause list has been cleared by e. Throws if the list exists but has
     * no clause with this exact token; matching is by identity.
     */
    private final a_2<R>.a_3 h(Object token) {
        List<a_2<R>.a_3> clauses = this.b;
        if (clauses == null) {
            return null;
        }
        a_3 found = null;
        for (a_3 clause : clauses) {
            if (clause.a == token) {
                found = clause;
                break;
            }
        }
        if (found == null) {
            throw new IllegalStateException("Clause with object " + token + " is not found");
        }
        return found;
    }

    // 0: resumed, 1: queued for registration, 2: cancelled or resume failed, 3: already selected
    private final int j(Object token, Object value) {
        while (true) {
            AtomicReferenceFieldUpdater updater = f;
            Object current = updater.get(this);

            // While registration is pending, claim state with the matching clause, then try to
            // resume; a lost compare-and-set re-reads and retries.
            if (current instanceof CancellableContinuation) {
                a_3 clause = h(token);
                if (clause == null) continue;

                kotlin.jvm.functions.Function1<Throwable, Unit> onCancellation = clause.a(this, value);
                if (!updater.compareAndSet(this, current, clause)) continue;

                CancellableContinuation jobState = (CancellableContinuation) current;
                // The value is stored before the resume attempt and cleared if it fails, so no
                // stale result remains.
                this.e = value;
                if (c_2.g(jobState, onCancellation)) {
                    return 0;
                }
                this.e = c_2.c();
                return 2;

            } else if (Intrinsics.areEqual(current, c_2.e()) || current instanceof a_2.a_3) {
                return 3;
            } else if (Intrinsics.areEqual(current, c_2.d())) {
                return 2;
            } else if (Intrinsics.areEqual(current, c_2.f())) {
                // Tokens arriving early are queued: the first creates a one-element list, and
                // later ones are appended.
                if (updater.compareAndSet(this, current, CollectionsKt.listOf(token))) return 1;
            } else if (current instanceof List) {
                if (updater.compareAndSet(this, current, CollectionsKt.plus((Collection) current, token))) return 1;
            } else {
                throw new IllegalStateException("Unexpected state: " + current);
            }
        }
    }

    @Override
    public boolean b(Object opToken, Object openResult) {
        return j(opToken, openResult) == 0;
    }

    @Override
    public void c(Object e) {
        this.e = e;
    }

    @Override
    public void invokeOnCancellation(Segment<?> handle, int resumeMode) {
        this.c = handle;
        this.d = resumeMode;
    }

    @Override
    public void invoke(Throwable exception) {
        AtomicReferenceFieldUpdater updater = f;
        Object current;
        do {
            current = updater.get(this);
            // Once selection has finished, cancellation is ignored; any other state is replaced by
            // the cancelled marker.
            if (current == c_2.e()) {
                return;
            }
        } while (!updater.compareAndSet(this, current, c_2.d()));
        List<a_2<R>.a_3> clausesList = this.b;
        if (clausesList == null) {
            return;
        }
        // Every clause is released, then the list is dropped, so later h calls return null.
        for (a_3 clause : clausesList) {
            clause.b();
        }
        this.e = c_2.c();
        this.b = null;
    }

    @Override
    public CoroutineContext getContext() {
        return a;
    }

    public final TrySelectDetailedResult i(Object token, Object result) {
        return c_2.b(j(token, result));
    }

    public Object invoke(Object o) {
        // The argument is cast to Throwable, so any other type fails here.
        invoke((Throwable) o);
        return Unit.INSTANCE;
    }

    public final class a_3 {
        public Object a;
        private Object b;
        public Function3<b_2<?>, Object, Object, kotlin.jvm.functions.Function1<Throwable, Unit>> c;
        public Object d;
        public int e;
        a_2<R> f;

        public final kotlin.jvm.functions.Function1<Throwable, Unit> a(b_2<?> select, Object param) {
            Function3 registerFunction = this.c;
            return registerFunction != null ? (kotlin.jvm.functions.Function1) registerFunction.invoke(select, b, param) : null;
        }

        public final void b() {
            Object result = this.d;
            a_2<R> outer = a_2.this;
            // Releases whatever d holds: e0_2 through o, d1_2 through i; anything else is left
            // untouched.
            if (result instanceof Segment) {
                ((Segment) result).onCancellation(e, null, outer.getContext());
            } else {
                DisposableHandle handle = result instanceof DisposableHandle ? (DisposableHandle) result : null;
                if (handle != null) {
                    handle.dispose();
                }
            }
        }
    }
}
