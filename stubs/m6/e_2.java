package m6;

/** Stand-in for the consent SDK's FormError (the SDK is not served). */
public class e_2 {
    public final String message;

    public e_2(String message) {
        this.message = message;
    }
}
