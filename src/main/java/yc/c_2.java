package yc;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.selects.TrySelectDetailedResult;

/**
 * The select states and helpers that a_2 uses. The library keeps its own private, so these
 * markers belong to a_2 alone.
 */
final class c_2 {
    private static final Symbol REG = new Symbol("STATE_REG");
    private static final Symbol COMPLETED = new Symbol("STATE_COMPLETED");
    private static final Symbol CANCELLED = new Symbol("STATE_CANCELLED");
    private static final Symbol NO_RESULT = new Symbol("NO_RESULT");

    private c_2() {
    }

    // 0: SUCCESSFUL, 1: REREGISTER, 2: CANCELLED, 3: ALREADY_SELECTED, as a_2.j answers.
    static TrySelectDetailedResult b(int result) {
        return TrySelectDetailedResult.values()[result];
    }

    static Object c() {
        return NO_RESULT;
    }

    static Object d() {
        return CANCELLED;
    }

    static Object e() {
        return COMPLETED;
    }

    static Object f() {
        return REG;
    }

    /** Resumes the waiting continuation; false when it was already resumed or cancelled. */
    static boolean g(CancellableContinuation<? super Unit> continuation,
                     Function1<? super Throwable, Unit> onCancellation) {
        Object token = continuation.tryResume(Unit.INSTANCE, null, onCancellation);
        if (token == null) {
            return false;
        }
        continuation.completeResume(token);
        return true;
    }
}
