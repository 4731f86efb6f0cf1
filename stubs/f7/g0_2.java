package f7;

/** Stand-in for Crashlytics' StaticSessionData (Crashlytics is not served). */
public class g0_2 {
}
