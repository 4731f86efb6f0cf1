package yc;

import kotlin.coroutines.CoroutineContext;

public interface b_2<R> {
    /**
     * In a_2, true only when j reports 0 (resumed).
     */
    boolean b(Object opToken, Object openResult);
    void c(Object token);
    CoroutineContext getContext();
}
