/*
 * Robolectric tests of ConsentManager, driven by static status and updateError fields on
 * UserMessagingPlatform. These fields set the privacy-options status and whether a consent update
 * fails. ConsentManager comes from getInstance, so one instance can be shared between tests, and
 * the @After method restores both fields to their usual values.
 */
package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {

    @After
    public void consentAsUsual() {
        // Resetting after each test stops a REQUIRED status or an update error from reaching the
        // next test.
        UserMessagingPlatform.status = ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        UserMessagingPlatform.updateError = null;
    }

    @Test
    public void consentUpdateLeadsToTheFormOrPassesTheUpdateError() {
        ConsentManager consent = ConsentManager.getInstance(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(consent.canRequestAds());
        List<FormError> results = new ArrayList<>();
        // The callback is expected to run once per request, with null on success.
        consent.requestConsentUpdate(activity, results::add);
        assertEquals(1, results.size());
        assertNull(results.get(0));

        UserMessagingPlatform.updateError = new FormError("no network");
        consent.requestConsentUpdate(activity, results::add);
        // On failure, the exact error object set above is passed on as the second result.
        assertSame(UserMessagingPlatform.updateError, results.get(1));
    }

    @Test
    public void privacyOptionsAreRequiredOnlyWhenTheStatusSaysSo() {
        ConsentManager consent = ConsentManager.getInstance(RuntimeEnvironment.getApplication());
        // Only REQUIRED counts; NOT_REQUIRED and UNKNOWN both give false.
        assertFalse(consent.isPrivacyOptionsRequired());
        UserMessagingPlatform.status = ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN;
        assertFalse(consent.isPrivacyOptionsRequired());
        UserMessagingPlatform.status = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        assertTrue(consent.isPrivacyOptionsRequired());
        List<FormError> dismissed = new ArrayList<>();
        consent.showPrivacyOptionsForm(Robolectric.buildActivity(Activity.class).setup().get(), dismissed::add);
        // Showing the form should call the dismissal callback exactly once.
        assertEquals(1, dismissed.size());
    }
}
