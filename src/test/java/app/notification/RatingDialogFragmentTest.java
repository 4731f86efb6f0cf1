/*
 * Opens the rating dialog on a started HomeActivity before each test, then answers it by stars,
 * buttons and keys. It checks the store intent, the feedback post, the toasts and the NOT_RATE_APP
 * opt-out flag. Server answers come back asynchronously, so the tests that send feedback wait with
 * waitFor instead of only idling the main looper. open() is also called again inside a test to get
 * a fresh screen and dialog.
 */
package app.notification;

import static com.valrino.sloth_stickersapp.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.TestBackend;
import com.valrino.sloth_stickersapp.ui.HomeActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import prefs.PreferenceHelper;

/** The rating dialog as the drawer's rate item opens it. */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogFragmentTest {
    private ActivityController<HomeActivity> screen;
    private HomeActivity home;
    private RatingDialogFragment dialog;

    @Before
    public void open() {
        TestBackend.reset();
        screen = TestBackend.start(HomeActivity.class, new Intent());
        home = screen.get();
        home.showRatingDialog(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up by its ratingDialog tag only after the looper has idled, because the fragment
        // is added through a transaction.
        dialog = (RatingDialogFragment) home.getSupportFragmentManager().findFragmentByTag("ratingDialog");
    }

    private String optOut() {
        // Read through PreferenceHelper, so an unset flag comes back as an empty string and a set
        // one as TRUE in these tests.
        return new PreferenceHelper(RuntimeEnvironment.getApplication()).getString("NOT_RATE_APP");
    }

    private void rate(float stars) {
        RatingBar bar = dialog.getDialog().findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
        bar.setRating(stars);
        // Calls the listener directly with fromUser set to true, as a touch would, so the dialog
        // reacts as it does to a user's rating.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int button) {
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboveThreeStarsOpensTheStorePageAndOptsOut() {
        // Four stars is above the three-star boundary that the next test sits on.
        rate(4);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.valrino.sloth_stickersapp", store.getDataString());
        assertEquals("TRUE", optOut());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void threeStarsOrLessShowsTheFeedbackFormAndSendingPostsIt() {
        rate(3);
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.linear_layout_feedback).getVisibility());
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.linear_layout_rate).getVisibility());
        // Choosing three stars alone doesn't opt out; only sending the feedback does.
        assertEquals("", optOut());
        ((EditText) dialog.getDialog().findViewById(R.id.edit_text_feed_back)).setText("More sloths");
        click(R.id.button_send_feedback);
        assertEquals("TRUE", optOut());
        // The post is answered off the main thread, so the test waits for the dismissal before
        // reading what the server received.
        waitFor(() -> !dialog.isAdded());
        Map<String, String> message = TestBackend.server().messages.get(0);
        assertEquals("Application rating feedback", message.get("email"));
        // The rating reaches the server as a float, 3.0, inside the name field.
        assertEquals("3.0 star(s) Rating", message.get("name"));
        assertEquals("More sloths", message.get("message"));
        assertEquals("Your message has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerErrorStillDismissesWithAnErrorToast() {
        // With the server unavailable the send fails, yet the dialog still closes.
        TestBackend.server().unavailable = true;
        rate(1);
        click(R.id.button_send_feedback);
        waitFor(() -> !dialog.isAdded());
        assertEquals("Server error, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerArrivingAfterTheScreenStoppedStillDismisses() {
        rate(1);
        // the stand-in answers under its own lock, so the answer waits until the screen has stopped
        synchronized (TestBackend.server()) {
            dialog.getDialog().findViewById(R.id.button_send_feedback).performClick();
            screen.pause().stop();
        }
        // Dismissal still happens after the screen has paused and stopped.
        waitFor(() -> !dialog.isAdded());
    }

    @Test
    public void neverOptsOutWhileLaterAndCancelOnlyDismiss() {
        // Later and cancel only dismiss; never is the one button here that sets the opt-out.
        click(R.id.button_later);
        assertFalse(dialog.isAdded());
        assertEquals("", optOut());
        // A fresh screen and dialog for the next button.
        open();
        rate(2);
        click(R.id.button_cancel);
        assertFalse(dialog.isAdded());
        assertEquals("", optOut());
        open();
        click(R.id.button_never);
        assertFalse(dialog.isAdded());
        assertEquals("TRUE", optOut());
    }

    @Test
    public void theBackKeyDismissesOnItsReleaseWhileOtherKeysTypeFeedback() {
        rate(2);
        EditText feedback = dialog.getDialog().findViewById(R.id.edit_text_feed_back);
        feedback.requestFocus();
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("a", feedback.getText().toString());
        // The key down is consumed but leaves the dialog up; only the release dismisses it.
        assertTrue(dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
