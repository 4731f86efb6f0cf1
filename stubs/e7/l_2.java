package e7;

/** Stand-in for Crashlytics' UserMetadata (Crashlytics is not served). */
public class l_2 {
}
