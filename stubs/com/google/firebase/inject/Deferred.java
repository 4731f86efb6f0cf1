package com.google.firebase.inject;

/** Stand-in for Firebase's Deferred (Firebase is not served): runs handlers once T is there. */
public interface Deferred<T> {
    void whenAvailable(DeferredHandler<T> handler);

    interface DeferredHandler<T> {
        void handle(Provider<T> provider);
    }
}
