package selects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.selects.TrySelectDetailedResult;

/**
 * The select states and helpers that SelectImplementation uses. The library keeps its own private,
 * so these markers belong to SelectImplementation alone.
 */
final class SelectStates {
    /**
     * These are four distinct objects. States are told apart by comparing against these instances,
     * and the names only show in toString.
     */
    private static final Symbol REG = new Symbol("STATE_REG");
    private static final Symbol COMPLETED = new Symbol("STATE_COMPLETED");
    private static final Symbol CANCELLED = new Symbol("STATE_CANCELLED");
    private static final Symbol NO_RESULT = new Symbol("NO_RESULT");

    private SelectStates() {
    }

    // 0: SUCCESSFUL, 1: REREGISTER, 2: CANCELLED, 3: ALREADY_SELECTED, as trySelectInternal answers.
    static TrySelectDetailedResult trySelectDetailedResult(int result) {
        // This relies on the library enum declaring its values in that order. An int outside 0 to
        // 3 throws ArrayIndexOutOfBoundsException.
        return TrySelectDetailedResult.values()[result];
    }

    static Object noResult() {
        return NO_RESULT;
    }

    static Object stateCancelled() {
        return CANCELLED;
    }

    static Object stateCompleted() {
        return COMPLETED;
    }

    static Object stateReg() {
        return REG;
    }

    /** Resumes the waiting continuation; false when it was already resumed or cancelled. */
    static boolean tryResume(CancellableContinuation<? super Unit> continuation,
                             Function1<? super Throwable, Unit> onCancellation) {
        // A non-null token means this call won the resume. The resume only finishes when that
        // token is passed to completeResume below.
        Object token = continuation.tryResume(Unit.INSTANCE, null, onCancellation);
        if (token == null) {
            return false;
        }
        continuation.completeResume(token);
        return true;
    }
}
