package h8;

/** Stand-in for Firebase Remote Config's RolloutsStateSubscriber (not served). */
public interface a_2 {
}
