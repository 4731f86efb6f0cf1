package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the consent SDK's UserMessagingPlatform (the SDK is not served). There is no
 * consent server: ads may be requested, privacy options are not required and forms close at
 * once without an error, unless a test sets the status or an update error.
 */
public final class UserMessagingPlatform {
    public static ConsentInformation.PrivacyOptionsRequirementStatus status =
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    public static FormError updateError = null;

    private static final ConsentInformation INFORMATION = new ConsentInformation() {
        @Override
        public boolean canRequestAds() {
            // Always true here; the SDK may answer false.
            return true;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                ConsentInformation.OnConsentInfoUpdateSuccessListener onSuccess,
                ConsentInformation.OnConsentInfoUpdateFailureListener onFailure) {
            // Calls back synchronously here; the SDK replies asynchronously.
            if (updateError != null) {
                onFailure.onConsentInfoUpdateFailure(updateError);
            } else {
                onSuccess.onConsentInfoUpdateSuccess();
            }
        }

        @Override
        public ConsentInformation.PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return status;
        }
    };

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
