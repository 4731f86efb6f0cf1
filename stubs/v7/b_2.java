package v7;

/** Stand-in for Firebase's Provider (Firebase is not served). */
public interface b_2<T> {
    T get();
}
