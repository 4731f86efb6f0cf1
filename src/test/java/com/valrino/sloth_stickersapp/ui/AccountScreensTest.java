/*
 * Drives LoginActivity, UploadActivity, SupportActivity and PolicyActivity through their fields
 * and buttons against the TestBackend server. The tests check form validation, what reaches the
 * server or the stored session, and the toasts shown. Each test starts from a reset backend and a
 * PreferenceHelper on the application context, which is the session store the screens read and
 * write. waitFor runs the main looper until a network callback has finished the screen or raised a
 * toast.
 */
package com.valrino.sloth_stickersapp.ui;

import static com.valrino.sloth_stickersapp.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.TestBackend;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import prefs.PreferenceHelper;

/** Login, upload, support and policy, as HomeActivity's drawer and FAB open them. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Read and written by the tests to set up or check the logged-in user.
     */
    private PreferenceHelper session;

    @Before
    public void start() {
        TestBackend.reset();
        session = new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets an EditText's text directly, without key events.
     */
    private static void type(android.app.Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * The field's validation error, or null when none is set.
     */
    private static CharSequence error(android.app.Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getError();
    }

    @Test
    public void loginRefusesEmptyFieldsThenRegistersAndHomeShowsTheUser() {
        LoginActivity login = TestBackend.launch(LoginActivity.class, new Intent());
        type(login, R.id.edit_text_name, "Carla Diaz");
        // A single space is refused as empty, and no request reaches the server.
        type(login, R.id.edit_text_username, " ");
        login.findViewById(R.id.button_login).performClick();
        assertEquals("This field is required", error(login, R.id.edit_text_username).toString());
        assertTrue(TestBackend.server().requests.isEmpty());

        type(login, R.id.edit_text_username, "carla");
        type(login, R.id.edit_text_password, "pw");
        login.findViewById(R.id.button_login).performClick();
        // The activity finishing marks a successful login; by then the session holds the new
        // user's id 3, the username and a non-empty token.
        waitFor(login::isFinishing);
        assertEquals("TRUE", session.getString("LOGGED"));
        assertEquals("3", session.getString("ID_USER"));
        assertEquals("carla", session.getString("USERN_USER"));
        assertFalse(session.getString("TOKEN_USER").isEmpty());

        HomeActivity home = TestBackend.launch(HomeActivity.class, new Intent());
        // The header shows only the first word of the name "Carla Diaz" entered at login.
        assertEquals("Carla", ((TextView) home.findViewById(R.id.text_view_name_nave_header)).getText());
    }

    @Test
    public void loginWithAWrongPasswordToastsAndStaysLoggedOut() {
        LoginActivity login = TestBackend.launch(LoginActivity.class, new Intent());
        type(login, R.id.edit_text_name, "Ana");
        type(login, R.id.edit_text_username, "ana");
        type(login, R.id.edit_text_password, "wrong");
        login.findViewById(R.id.button_login).performClick();
        // A failed login shows only as the toast: the screen stays open and LOGGED stays empty.
        waitFor(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", session.getString("LOGGED"));
    }

    @Test
    public void uploadPublishesTheLocalPackWithItsProgressShown() {
        // Writes the session of user 2 directly, so UploadActivity can upload without a login
        // first.
        session.putString("LOGGED", "TRUE");
        session.putString("ID_USER", "2");
        session.putString("TOKEN_USER", "token-ben");
        UploadActivity upload = TestBackend.launch(UploadActivity.class, new Intent());
        type(upload, R.id.edit_text_pack_publisher, "Ben");
        upload.findViewById(R.id.button_upload).performClick();
        // A missing pack name blocks the upload even though a publisher is given.
        assertEquals("This field is required", error(upload, R.id.edit_text_pack_name).toString());

        type(upload, R.id.edit_text_pack_name, "My Sloths");
        upload.findViewById(R.id.button_upload).performClick();
        waitFor(upload::isFinishing);
        // The progress label still holds its last percentage after the upload finishes.
        assertTrue(((TextView) upload.findViewById(R.id.text_view_upload_progress)).getText().toString().endsWith("%"));
        assertEquals("Your pack has been published", ShadowToast.getTextOfLatestToast());

        // User 2's own list then shows the newly published pack as its first row.
        UserActivity own = TestBackend.launch(UserActivity.class, new Intent().putExtra("id", 2).putExtra("name", "Ben"));
        androidx.recyclerview.widget.RecyclerView list = own.findViewById(R.id.recycler_view_list);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("My Sloths", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_pack_name)).getText());
    }

    @Test
    public void supportRefusesEmptyFieldsThenSendsTheMessage() {
        SupportActivity support = TestBackend.launch(SupportActivity.class, new Intent());
        type(support, R.id.edit_text_email, "ana@example.com");
        support.findViewById(R.id.button_send).performClick();
        assertEquals("This field is required", error(support, R.id.edit_text_name).toString());

        type(support, R.id.edit_text_name, "Ana");
        type(support, R.id.edit_text_message, "Hello");
        support.findViewById(R.id.button_send).performClick();
        waitFor(support::isFinishing);
        // The backend keeps each received support form as a map of its fields.
        Map<String, String> message = TestBackend.server().messages.get(0);
        assertEquals("ana@example.com", message.get("email"));
        assertEquals("Hello", message.get("message"));
        assertEquals("Your message has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportToastsWhenTheServerFails() {
        // Set before launch so the send request fails; the screen then stays open with the error
        // toast.
        TestBackend.server().unavailable = true;
        SupportActivity support = TestBackend.launch(SupportActivity.class, new Intent());
        type(support, R.id.edit_text_email, "a@b.c");
        type(support, R.id.edit_text_name, "Ana");
        type(support, R.id.edit_text_message, "Hello");
        support.findViewById(R.id.button_send).performClick();
        waitFor(() -> "Server error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(support.isFinishing());
    }

    @Test
    public void policyShowsThePolicyText() {
        PolicyActivity policy = TestBackend.launch(PolicyActivity.class, new Intent());
        assertEquals("Privacy policy", ((androidx.appcompat.widget.Toolbar) policy.findViewById(R.id.toolbar)).getTitle().toString());
        java.util.ArrayList<android.view.View> shown = new java.util.ArrayList<>();
        // Exactly one view in the window contains this phrase, which shows the policy text is on
        // screen.
        policy.getWindow().getDecorView().findViewsWithText(shown, "favourite packs", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }
}
