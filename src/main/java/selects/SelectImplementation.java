/*
 * Keeps a select's state in one volatile field that changes only through compare-and-set. The
 * state moves from registration, through queued tokens or a waiting continuation, to a chosen
 * clause, completion or cancellation. trySelect and trySelectDetailed both drive
 * trySelectInternal: the first reports a boolean, the second a TrySelectDetailedResult. invoke,
 * reached as a cancel handler, forces the cancelled state and disposes each registered clause. The
 * clause list, the result and the segment fields are plain fields shared between these paths.
 */
package selects;

import kotlinx.coroutines.selects.TrySelectDetailedResult;

import kotlin.jvm.functions.Function1;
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

public class SelectImplementation<R> implements CancelHandler, SelectInstance, Waiter {
    /**
     * Untyped updater over the volatile state field; each state transition goes through its get
     * and compareAndSet.
     */
    private static final AtomicReferenceFieldUpdater STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SelectImplementation.class, Object.class, "state");
    private CoroutineContext context;
    private List<SelectImplementation<R>.ClauseData> clauses;
    private Object disposableHandleOrSegment;
    private int indexInSegment;
    private Object internalResult;
    private volatile Object state;

    /** Starts in the registration state, in the given context. */
    public SelectImplementation(CoroutineContext context) {
        this.context = context;
        this.state = SelectStates.stateReg();
    }

    /**
     * Returns null once the clause list has been cleared by invoke. Throws if the list exists but has
     * no clause with this exact token; matching is by identity.
     */
    private final SelectImplementation<R>.ClauseData findClause(Object token) {
        // Read once into a local so that a concurrent invoke setting the field to null can't
        // change the list mid-loop.
        List<SelectImplementation<R>.ClauseData> clauses = this.clauses;
        if (clauses == null) {
            return null;
        }
        ClauseData found = null;
        for (ClauseData clause : clauses) {
            if (clause.clauseObject == token) {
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
    private final int trySelectInternal(Object token, Object value) {
        // Loops until a branch returns; a lost compareAndSet or a null clause lookup re-reads the
        // state and tries again.
        while (true) {
            Object current = STATE_UPDATER.get(this);

            // A waiting continuation: the clause for this token becomes the new state, and then
            // the waiter is resumed.
            if (current instanceof CancellableContinuation) {
                ClauseData clause = findClause(token);
                if (clause == null) continue;

                Function1<Throwable, Unit> onCancellation = clause.createOnCancellationAction(this, value);
                // Losing this race means another caller changed the state first; the loop re-reads
                // it.
                if (!STATE_UPDATER.compareAndSet(this, current, clause)) continue;

                // Set before resuming so the resumed select can read it, and reset to noResult if
                // the resume fails.
                this.internalResult = value;
                if (SelectStates.tryResume((CancellableContinuation) current, onCancellation)) {
                    return 0;
                }
                this.internalResult = SelectStates.noResult();
                return 2;

            } else if (Intrinsics.areEqual(current, SelectStates.stateCompleted()) || current instanceof SelectImplementation.ClauseData) {
                return 3;
            } else if (Intrinsics.areEqual(current, SelectStates.stateCancelled())) {
                return 2;
            } else if (Intrinsics.areEqual(current, SelectStates.stateReg())) {
                // Example: from REG, token t turns the state into [t] and returns 1; a later token
                // u finds that list, makes it [t, u] and also returns 1.
                if (STATE_UPDATER.compareAndSet(this, current, CollectionsKt.listOf(token))) return 1;
            } else if (current instanceof List) {
                // plus builds a new list, so the current list object stays unchanged as the
                // expected value of the compareAndSet.
                if (STATE_UPDATER.compareAndSet(this, current, CollectionsKt.plus((Collection) current, token))) return 1;
            } else {
                throw new IllegalStateException("Unexpected state: " + current);
            }
        }
    }

    @Override
    public boolean trySelect(Object opToken, Object openResult) {
        return trySelectInternal(opToken, openResult) == 0;
    }

    @Override
    public void selectInRegistrationPhase(Object internalResult) {
        this.internalResult = internalResult;
    }

    @Override
    public void invokeOnCancellation(Segment<?> handle, int resumeMode) {
        // Records the segment and the int for this select; resumeMode is stored as the index in
        // the segment.
        this.disposableHandleOrSegment = handle;
        this.indexInSegment = resumeMode;
    }

    @Override
    public void invoke(Throwable exception) {
        Object current;
        // Any state other than COMPLETED is replaced by CANCELLED, retrying if another thread
        // changes the state between the read and the set.
        do {
            current = STATE_UPDATER.get(this);
            if (current == SelectStates.stateCompleted()) {
                return;
            }
        } while (!STATE_UPDATER.compareAndSet(this, current, SelectStates.stateCancelled()));
        List<SelectImplementation<R>.ClauseData> clausesList = this.clauses;
        if (clausesList == null) {
            return;
        }
        // Every clause is released, then the list is dropped, so later findClause calls return null.
        for (ClauseData clause : clausesList) {
            clause.dispose();
        }
        this.internalResult = SelectStates.noResult();
        this.clauses = null;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    public final TrySelectDetailedResult trySelectDetailed(Object token, Object result) {
        return SelectStates.trySelectDetailedResult(trySelectInternal(token, result));
    }

    /**
     * Function1-style entry point: casts the argument to Throwable, cancels, and returns Unit.
     */
    public Object invoke(Object o) {
        invoke((Throwable) o);
        return Unit.INSTANCE;
    }

    /**
     * One registered clause: its token object, an optional factory for the cancellation action,
     * and the handle or segment that dispose releases.
     */
    public final class ClauseData {
        public Object clauseObject;
        private Object param;
        public Function3<SelectInstance<?>, Object, Object, Function1<Throwable, Unit>> onCancellationConstructor;
        public Object disposableHandleOrSegment;
        public int indexInSegment;
        SelectImplementation<R> f;

        public final Function1<Throwable, Unit> createOnCancellationAction(SelectInstance<?> select, Object internalResult) {
            // Passes the select, this clause's param and the result to the factory; with no
            // factory there is no cancellation action, so null is returned.
            return onCancellationConstructor != null ? onCancellationConstructor.invoke(select, param, internalResult) : null;
        }

        public final void dispose() {
            // Releases whatever disposableHandleOrSegment holds: a Segment through onCancellation,
            // a DisposableHandle through dispose; anything else is left untouched.
            if (disposableHandleOrSegment instanceof Segment) {
                ((Segment) disposableHandleOrSegment).onCancellation(indexInSegment, null, getContext());
            } else if (disposableHandleOrSegment instanceof DisposableHandle) {
                ((DisposableHandle) disposableHandleOrSegment).dispose();
            }
        }
    }
}
