package app.sticker;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentManager {

  private static ConsentManager instance;
  private final ConsentInformation consentInformation;

  private ConsentManager(Context context) {
    // Obtain the consent information for the given context
    consentInformation = UserMessagingPlatform.getConsentInformation(context);
  }

  public static ConsentManager getInstance(Context context) {
    if (instance == null) {
      // The context of the first call is kept, and contexts passed later are ignored.
      instance = new ConsentManager(context);
    }
    return instance;
  }

  // Method to check if the app can request ads based on the user's consent
  public boolean canRequestAds() {
    return consentInformation.canRequestAds();
  }

  /**
   * Callback interface to notify when the consent process is completed.
   */
  public interface ConsentCallback {
    /**
     * Receives the update error if the info request fails, and otherwise the consent form's
     * result.
     */
    void onComplete(FormError error);
  }

  // Method to request the consent update, which checks if we need to show a consent form
  public void requestConsentUpdate(Activity activity, final ConsentCallback callback) {
    // Default parameters for the consent request
    ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

    // Request the consent update
    consentInformation.requestConsentInfoUpdate(activity, params,

        // On success go on to the consent form, on failure pass the error to the callback
        () -> showConsentForm(activity, callback), error -> notifyLoadError(callback, error));
  }

  /**
   * Shows the consent form to the user.
   * The callback receives the error reported by the form, if any.
   */
  private static void showConsentForm(Activity activity, final ConsentCallback callback) {
    // Show the consent form and pass its result on to the callback.
    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, result -> notifyFormDismissed(callback, result));
  }

  private static void notifyLoadError(ConsentCallback callback, FormError loadError) {
    // Calls the callback with the error of the consent info update
    callback.onComplete(loadError);
  }

  /**
   * Notify the provided callback with the result of the consent form.
   */
  private static void notifyFormDismissed(final ConsentCallback callback, FormError formError) {
    // Calls the callback with the error passed from the consent form
    callback.onComplete(formError);
  }

  /**
   * Check if privacy options are required.
   * @return true if the privacy options button should be shown, false otherwise.
   */
  public boolean isPrivacyOptionsRequired() {
    // Only REQUIRED returns true, and every other status returns false.
    return consentInformation.getPrivacyOptionsRequirementStatus()
        == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
  }

  /**
   * Call this method to show the privacy options form.
   * @param activity The activity from which this method is called.
   */
  public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
    // The listener is handed to UserMessagingPlatform.showPrivacyOptionsForm unchanged.
    UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
  }
}
