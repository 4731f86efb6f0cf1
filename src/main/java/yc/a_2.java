package yc;

import fc.q_2;

import gc.m_2;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import qc.d1_2;
import qc.e3_2;
import qc.l_2;
import qc.n_2;

import tb.v_2;

import ub.p_2;

import vc.e0_2;

import xb.g_2;

public class a_2<R> extends l_2 implements b_2, e3_2 {
    /**
     * Every change to state goes through this updater's compare-and-set, so concurrent callers see
     * one winner.
     */
    private static final AtomicReferenceFieldUpdater f = AtomicReferenceFieldUpdater.newUpdater(a_2.class, Object.class, "state");
    private g_2 a;
    private List<a_2<R>.a_3> b;
    private Object c;
    private int d;
    private Object e;
    private volatile Object state;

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
            if (current instanceof n_2) {
                a_3 clause = h(token);
                if (clause == null) continue;

                fc.l_2<Throwable, v_2> onCancellation = clause.a(this, value);
                if (!updater.compareAndSet(this, current, clause)) continue;

                n_2 jobState = (n_2) current;
                // The value is stored before the resume attempt and cleared if it fails, so no
                // stale result remains.
                this.e = value;
                if (c_2.g(jobState, onCancellation)) {
                    return 0;
                }
                this.e = null;
                return 2;

            } else if (m_2.a(current, c_2.e()) || current instanceof a_2.a_3) {
                return 3;
            } else if (m_2.a(current, c_2.d())) {
                return 2;
            } else if (m_2.a(current, c_2.f())) {
                // Tokens arriving early are queued: the first creates a one-element list, and
                // later ones are appended.
                if (updater.compareAndSet(this, current, p_2.e(token))) return 1;
            } else if (current instanceof List) {
                if (updater.compareAndSet(this, current, p_2.X((Collection) current, token))) return 1;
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
    public void d(e0_2<?> handle, int resumeMode) {
        this.c = handle;
        this.d = resumeMode;
    }

    @Override
    public void e(Throwable exception) {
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
    public g_2 getContext() {
        return a;
    }

    public final d_2 i(Object token, Object result) {
        return c_2.b(j(token, result));
    }

    @Override
    public Object invoke(Object o) {
        // The argument is cast to Throwable, so any other type fails here.
        e((Throwable) o);
        return v_2.a;
    }

    public final class a_3 {
        public Object a;
        private Object b;
        public q_2<b_2<?>, Object, Object, fc.l_2<Throwable, v_2>> c;
        public Object d;
        public int e;
        a_2<R> f;

        public final fc.l_2<Throwable, v_2> a(b_2<?> select, Object param) {
            q_2 registerFunction = this.c;
            return registerFunction != null ? (fc.l_2) registerFunction.f(select, b, param) : null;
        }

        public final void b() {
            Object result = this.d;
            a_2<R> outer = this.f;
            // Releases whatever d holds: e0_2 through o, d1_2 through i; anything else is left
            // untouched.
            if (result instanceof e0_2) {
                ((e0_2) result).o(e, null, outer.getContext());
            } else {
                d1_2 handle = result instanceof d1_2 ? (d1_2) result : null;
                if (handle != null) {
                    handle.i();
                }
            }
        }
    }
}
