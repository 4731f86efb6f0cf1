package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import m6.e_2;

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
        m6.f_2.status = m6.c_2.c_3.NOT_REQUIRED;
        m6.f_2.updateError = null;
    }

    @Test
    public void consentUpdateLeadsToTheFormOrPassesTheUpdateError() {
        ConsentManager consent = ConsentManager.getInstance(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(consent.canRequestAds());
        List<e_2> results = new ArrayList<>();
        consent.requestConsentUpdate(activity, results::add);
        assertEquals(1, results.size());
        assertNull(results.get(0));

        m6.f_2.updateError = new e_2("no network");
        consent.requestConsentUpdate(activity, results::add);
        assertSame(m6.f_2.updateError, results.get(1));
    }

    @Test
    public void privacyOptionsAreRequiredOnlyWhenTheStatusSaysSo() {
        ConsentManager consent = ConsentManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(consent.isPrivacyOptionsRequired());
        m6.f_2.status = m6.c_2.c_3.UNKNOWN;
        assertFalse(consent.isPrivacyOptionsRequired());
        m6.f_2.status = m6.c_2.c_3.REQUIRED;
        assertTrue(consent.isPrivacyOptionsRequired());
        List<e_2> dismissed = new ArrayList<>();
        consent.showPrivacyOptionsForm(Robolectric.buildActivity(Activity.class).setup().get(), dismissed::add);
        assertEquals(1, dismissed.size());
    }
}
