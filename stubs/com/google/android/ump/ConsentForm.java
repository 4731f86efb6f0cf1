package com.google.android.ump;

/** Stand-in for the consent SDK's ConsentForm (the SDK is not served). */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
