package a8;

/** Stand-in for Firebase Installations' Clock (not served). */
public interface a_2 {
    long currentTimeMillis();
}
