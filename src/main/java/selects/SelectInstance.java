package selects;

import kotlin.coroutines.CoroutineContext;

/**
 * The state objects are compared by identity with SelectStates' markers.
 */
public interface SelectInstance<R> {
    /**
     * In SelectImplementation, true only when trySelectInternal reports 0 (resumed).
     */
    boolean trySelect(Object opToken, Object openResult);
    /**
     * SelectImplementation stores the argument as its result without changing its state.
     */
    void selectInRegistrationPhase(Object token);
    CoroutineContext getContext();
}
