/*
 * Robolectric tests for the settings screen and the delete-account screen. On settings they cover
 * the cache size and clearing, the notification switch and its stored value, the version and link
 * rows, and the privacy-options row gated by consent status. On delete-account they cover the
 * captcha, the timed confirmation dialog, and success, refusal and the not-logged-in case against
 * the test server. Each test resets the backend and opens a PreferenceHelper to seed or read the
 * session keys. After each test the consent status is restored, because it is a static field.
 */
package com.valrino.sloth_stickersapp.ui;

import static com.valrino.sloth_stickersapp.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.TestBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndDeleteAccountTest {
    /**
     * Opened over the test application; it seeds login keys before a screen starts and reads back
     * what the screen stored.
     */
    private PreferenceHelper session;

    @Before
    public void start() {
        TestBackend.reset();
        session = new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void consentNotRequired() {
        // Static state outlives a test. Without this, the REQUIRED status set in one test would
        // show the privacy row in every later settings screen.
        UserMessagingPlatform.status = ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    private static String cacheLabel(SettingsActivity settings) {
        return ((TextView) settings.findViewById(R.id.text_view_cache_value)).getText().toString();
    }

    @Test
    public void settingsShowAndClearTheCacheAndKeepTheNotificationChoice() throws IOException {
        // Two files of 1536 bytes each, one in the internal cache and one in the external cache,
        // add up to 3072 bytes.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536]);
        }
        File external = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "more.bin");
        try (FileOutputStream out = new FileOutputStream(external)) {
            out.write(new byte[1536]);
        }
        SettingsActivity settings = TestBackend.launch(SettingsActivity.class, new Intent());
        // Only the leading "3" is checked, so either a byte count or a rounded size passes. The
        // label is passed as the message so that a failure shows it.
        assertTrue(cacheLabel(settings), cacheLabel(settings).startsWith("Cache: 3"));
        // Clearing must delete files in both cache directories and reset the label to zero bytes.
        settings.findViewById(R.id.linear_layout_clea_cache).performClick();
        assertEquals("Cache: 0 Bytes", cacheLabel(settings));
        assertFalse(cached.exists());
        assertFalse(external.exists());

        SwitchCompat notifications = settings.findViewById(R.id.switch_button_notification);
        // With nothing stored yet, the switch starts checked.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        // The choice is stored as the string "false", not as a boolean.
        assertEquals("false", session.getString("notifications"));
        // A second launch reads the stored value back, which proves the choice persists across
        // screens.
        assertFalse(TestBackend.launch(SettingsActivity.class, new Intent())
                .<SwitchCompat>findViewById(R.id.switch_button_notification).isChecked());
        notifications.performClick();
        assertEquals("true", session.getString("notifications"));

        assertEquals("1.0", ((TextView) settings.findViewById(R.id.text_view_version)).getText());
        settings.findViewById(R.id.linearLayout_policy_privacy).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the next check sees
        // only the support intent.
        assertEquals(PolicyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.linearLayout_contact_us).performClick();
        assertEquals(SupportActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePrivacyOptionsRowShowsOnlyWhenConsentRequiresIt() {
        SettingsActivity settings = TestBackend.launch(SettingsActivity.class, new Intent());
        // The row is decided at launch, so the REQUIRED case needs a new screen.
        assertEquals(View.GONE, settings.findViewById(R.id.linearLayout_privacy_options).getVisibility());
        UserMessagingPlatform.status = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        SettingsActivity required = TestBackend.launch(SettingsActivity.class, new Intent());
        View row = required.findViewById(R.id.linearLayout_privacy_options);
        assertEquals(View.VISIBLE, row.getVisibility());
        // performClick returns true only when a click listener is attached.
        assertTrue(row.performClick());
    }

    private DeleteAccountActivity deleteScreen() {
        return TestBackend.launch(DeleteAccountActivity.class, new Intent());
    }

    /** The captcha's sum, read from its text "How much is a + b?". */
    private static int sum(DeleteAccountActivity screen) {
        // For example "How much is 3 + 4?" keeps only "3+4" after stripping, splits into 3 and 4,
        // and gives 7.
        String[] parts = ((TextView) screen.findViewById(R.id.delete_captcha)).getText().toString()
                .replaceAll("[^0-9+]", "").split("\\+");
        return Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]);
    }

    private static void answer(DeleteAccountActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.captcha_input)).setText(text);
        screen.findViewById(R.id.delete_account_button).performClick();
        // Idling the main looper runs the work the click posted, such as showing the dialog or
        // setting the error, before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCaptchaRefusesEmptyAndWrongSumsAndDrawsANewOne() {
        DeleteAccountActivity screen = deleteScreen();
        EditText input = screen.findViewById(R.id.captcha_input);
        answer(screen, "");
        assertEquals("Enter the sum", input.getError().toString());
        // Eleven digits exceed the int range, and the test expects this to be refused as a wrong
        // sum rather than to crash.
        answer(screen, "12345678901");
        assertEquals("Wrong sum, try this one", input.getError().toString());
        String captcha = ((TextView) screen.findViewById(R.id.delete_captcha)).getText().toString();
        // A wrong answer draws a new captcha, which may by chance have the same text. The loop
        // therefore retries up to 20 times with sum + 1 until the text changes.
        for (int i = 0; i < 20 && captcha.equals(((TextView) screen.findViewById(R.id.delete_captcha)).getText().toString()); i++) {
            answer(screen, String.valueOf(sum(screen) + 1));
            assertEquals("Wrong sum, try this one", input.getError().toString());
        }
        assertNotEquals(captcha, ((TextView) screen.findViewById(R.id.delete_captcha)).getText().toString());
        // Wrong answers must never open the confirmation dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void confirmingAfterTheCountdownDeletesTheAccount() {
        // The test expects the server to accept user 2 with this token.
        session.putString("LOGGED", "TRUE");
        session.putString("ID_USER", "2");
        session.putString("TOKEN_USER", "token-ben");
        DeleteAccountActivity screen = deleteScreen();
        answer(screen, String.valueOf(sum(screen)));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm button starts disabled.
        assertFalse(confirm.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // At 3.5 s the label shows the seconds left, here 3. By 6.5 s in total the countdown has
        // ended and the button is enabled.
        assertEquals("Delete (3)", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(confirm.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(confirm.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals("Delete", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.findViewById(R.id.delete_account_successful_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.delete_account_form_layout).getVisibility());
        // On success the login and token keys are cleared to empty strings.
        assertEquals("", session.getString("LOGGED"));
        assertEquals("", session.getString("TOKEN_USER"));
        // Repeating the delete with the same id and token is refused with 403 because the server
        // no longer has the user.
        assertEquals(403, postDelete("2", "token-ben"));
    }

    private static int postDelete(String user, String key) {
        try {
            // Sends a form-encoded POST. The IOException becomes an AssertionError so the call can
            // sit inside an assertion.
            return TestBackend.post("user/delete/", "user=" + user + "&key=" + key);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aRefusedDeleteToastsAndKeepsTheSession() {
        session.putString("LOGGED", "TRUE");
        session.putString("ID_USER", "2");
        session.putString("TOKEN_USER", "stale-token");
        DeleteAccountActivity screen = deleteScreen();
        answer(screen, String.valueOf(sum(screen)));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Seven seconds is past the countdown, so the button can be clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A stale token is refused. The screen shows a toast, keeps the session and leaves the
        // form visible.
        waitFor(() -> "The account could not be deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("TRUE", session.getString("LOGGED"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_account_form_layout).getVisibility());
    }

    @Test
    public void notLoggedInSaysSoAndCancellingClosesTheScreen() {
        DeleteAccountActivity screen = deleteScreen();
        // Called directly with no session keys seeded, so the not-logged-in toast appears.
        screen.deleteAccount();
        assertEquals("You are not logged in", ShadowToast.getTextOfLatestToast());
        answer(screen, String.valueOf(sum(screen)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
