package m6;

/** Stand-in for the consent SDK's ConsentRequestParameters (the SDK is not served). */
public class d_2 {
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
