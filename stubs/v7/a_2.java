package v7;

/** Stand-in for Firebase's Deferred (Firebase is not served): runs handlers once T is there. */
public interface a_2<T> {
    void a(a_3<T> handler);

    interface a_3<T> {
        void a(b_2<T> provider);
    }
}
