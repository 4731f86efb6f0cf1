package g8;

/** Stand-in for Firebase Remote Config's interop (not served): takes rollouts subscribers. */
public interface a_2 {
    void a(String namespace, h8.a_2 subscriber);
}
