package m6;

import android.app.Activity;

/** Stand-in for the consent SDK's ConsentInformation (the SDK is not served). */
public interface c_2 {
    boolean canRequestAds();

    void requestConsentInfoUpdate(Activity activity, d_2 parameters, b_3 onSuccess, a_3 onFailure);

    c_3 getPrivacyOptionsRequirementStatus();

    interface a_3 {
        void a(e_2 error);
    }

    interface b_3 {
        void a();
    }

    enum c_3 { UNKNOWN, NOT_REQUIRED, REQUIRED }
}
