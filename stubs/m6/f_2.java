package m6;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the consent SDK's UserMessagingPlatform (the SDK is not served). There is no
 * consent server: ads may be requested, privacy options are not required and forms close at
 * once without an error, unless a test sets the status or an update error.
 */
public final class f_2 {
    public static c_2.c_3 status = c_2.c_3.NOT_REQUIRED;
    public static e_2 updateError = null;

    private static final c_2 INFORMATION = new c_2() {
        @Override
        public boolean canRequestAds() {
            return true;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, d_2 parameters, c_2.b_3 onSuccess, c_2.a_3 onFailure) {
            if (updateError != null) {
                onFailure.a(updateError);
            } else {
                onSuccess.a();
            }
        }

        @Override
        public c_2.c_3 getPrivacyOptionsRequirementStatus() {
            return status;
        }
    };

    private f_2() {
    }

    public static c_2 a(Context context) {
        return INFORMATION;
    }

    public static void b(Activity activity, b_2.a_2 listener) {
        listener.a(null);
    }

    public static void c(Activity activity, b_2.a_2 listener) {
        listener.a(null);
    }
}
