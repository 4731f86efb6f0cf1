package m6;

/** Stand-in for the consent SDK's ConsentForm (the SDK is not served). */
public interface b_2 {
    interface a_2 {
        void a(e_2 formError);
    }
}
