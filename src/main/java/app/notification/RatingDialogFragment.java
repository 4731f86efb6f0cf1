package app.notification;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.DialogFragment;

import app.sticker2.ApiClient;
import app.sticker2.ApiService;

import com.valrino.sloth_stickersapp.R;

import prefs.PreferenceHelper;

/**
 * Represents the app rating dialog that prompts the user to review the app.
 * <p>
 * The dialog provides a star rating UI and conditional feedback collection for
 * lower ratings. It also uses {@link PreferenceHelper} to remember when the
 * user should not be asked again.
 */
public class RatingDialogFragment extends DialogFragment {
    /**
     * Manages persistence of the user's rating preferences.
     */
    private PreferenceHelper ratingPrefs;

    /**
     * Indicates whether the dialog's dismissal should be reported to a listener.
     */
    private boolean notifyOnDismiss = false;

    /**
     * Optional listener invoked after the dialog is dismissed when notification
     * is enabled via {@link #setNotifyOnDismiss(boolean)}.
     */
    private RatingDismissListener dismissListener;

    /**
     * Marks the rating prompt as permanently disabled and dismisses the dialog.
     *
     * @param view The clicked view.
     */
    private void onNeverClick(View view) {
        // "TRUE" under "NOT_RATE_APP" is the stored opt-out marker. The never, feedback and
        // high-rating paths all write this exact key and value.
        ratingPrefs.putString("NOT_RATE_APP", "TRUE");
        dismiss();
    }

    /**
     * Dismisses the dialog for now without updating preferences.
     *
     * @param view The clicked view.
     */
    private void onLaterClick(View view) {
        dismiss();
    }

    /**
     * Cancels the dialog without modifying persisted preferences.
     *
     * @param view The clicked view.
     */
    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Sends the feedback and disables future prompts; the dialog closes once the request finishes.
     *
     * @param ratingBar    The rating UI containing the selected stars.
     * @param feedbackText The feedback body text.
     * @param view         The clicked view.
     */
    private void onSendFeedback(AppCompatRatingBar ratingBar, EditText feedbackText, View view) {
        // The opt-out is saved before the request goes out, so a failed send still stops future
        // prompts.
        ratingPrefs.putString("NOT_RATE_APP", "TRUE");
        // The dialog stays open here; FeedbackCallback dismisses it on success, error or failure.
        // The rating is a float, so 2 stars gives the subject "2.0 star(s) Rating".
        ApiClient.getClient().create(ApiService.class)
                .sendFeedback("Application rating feedback", ratingBar.getRating() + " star(s) Rating", feedbackText.getText().toString())
                .enqueue(new FeedbackCallback(this));

    }

    /**
     * Toggles feedback form visibility based on selected rating value.
     * Higher ratings open market listing immediately and disable future prompts.
     *
     * @param feedbackLayout Feedback UI container.
     * @param ratePromptLayout Initial rating prompt UI container.
     * @param ratingBar Star rating bar.
     * @param rating Selected rating value.
     * @param fromUser {@code true} when interaction came from user input.
     */
    private void onRatingChanged(LinearLayout feedbackLayout, LinearLayout ratePromptLayout, RatingBar ratingBar, float rating, boolean fromUser) {
        // Only user input counts, so a rating set from code or the layout never opens the store or
        // the form.
        if (fromUser) {
            // Anything strictly above 3 counts as high, e.g. 3.5 if the bar allows half steps; 3
            // and below get the feedback form.
            if (rating > 3) {
                openMarketPage();
                ratingPrefs.putString("NOT_RATE_APP", "TRUE");
                dismiss();
            } else {
                // The prompt is swapped for the form in place; nothing is stored until feedback is
                // sent.
                feedbackLayout.setVisibility(View.VISIBLE);
                ratePromptLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the app listing in Google Play or falls back to the web URL.
     */
    private void openMarketPage() {
        final String packageName = requireActivity().getPackageName();
        try {
            // The market scheme only resolves when a store app is installed; otherwise
            // ActivityNotFoundException falls through to the web listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Wires click listeners for the main dialog action buttons.
     *
     * @param rootView Dialog root view containing button controls.
     */
    private void bindButtons(View rootView) {
        rootView.findViewById(R.id.button_never).setOnClickListener(this::onNeverClick);
        rootView.findViewById(R.id.button_later).setOnClickListener(this::onLaterClick);
        rootView.findViewById(R.id.button_cancel).setOnClickListener(this::onCancelClick);
    }

    /**
     * Wires feedback submission button.
     *
     * @param rootView Dialog root view.
     * @param ratingBar Rating widget.
     * @param feedbackEditText Feedback input field.
     */
    private void bindFeedbackButton(View rootView, AppCompatRatingBar ratingBar, EditText feedbackEditText) {
        rootView.findViewById(R.id.button_send_feedback).setOnClickListener(
                view -> onSendFeedback(ratingBar, feedbackEditText, view));
    }

    /**
     * Wires rating-change handling.
     *
     * @param ratingBar Rating widget.
     * @param feedbackLayout Feedback input container.
     * @param ratePromptLayout Initial rating prompt container.
     */
    private void bindRatingBar(AppCompatRatingBar ratingBar, LinearLayout feedbackLayout, LinearLayout ratePromptLayout) {
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) ->
                onRatingChanged(feedbackLayout, ratePromptLayout, bar, rating, fromUser));
    }

    /**
     * Handles hardware back key presses to dismiss the dialog.
     *
     * @param dialog The current dialog.
     * @param keyCode Pressed key code.
     * @param event Key event details.
     * @return {@code true} to consume the event.
     */
    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_UP dismisses, so one press closes the dialog once rather than on both down
        // and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismiss();
        }
        // Both back events are consumed, so the dialog's default cancel-on-back never runs; other
        // keys go on to the feedback field.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Sets whether the dismiss listener is notified when the dialog is dismissed.
     *
     * @param enabled Enables dismiss callback delivery.
     */
    public void setNotifyOnDismiss(boolean enabled) {
        // The listener only fires when this flag is true and a listener has also been set.
        notifyOnDismiss = enabled;
    }

    /**
     * Registers a listener that will be invoked when the dialog is dismissed.
     *
     * @param listener Callback notified when dialog dismissal occurs.
     */
    public void setDismissListener(RatingDismissListener listener){
        dismissListener = listener;
    }

    /**
     * Initializes preference storage after fragment attachment.
     *
     * @param savedInstanceState Saved state bundle, if available.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context keeps the helper from holding a reference to the activity.
        ratingPrefs = new PreferenceHelper(requireActivity().getApplicationContext());
    }

    /**
     * Creates a themed dialog without the default dialog title bar.
     *
     * @param savedInstanceState Saved state bundle, if available.
     * @return Configured dialog instance.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.Theme_Dialog);
        if (dialog.getWindow() != null) {
            // requestFeature must be called before the dialog's content is set, so it happens here
            // at creation.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * Inflates rating UI and attaches all interactive listeners.
     *
     * @param inflater LayoutInflater for inflating the layout.
     * @param container Optional parent view.
     * @param savedInstanceState Saved state bundle, if available.
     * @return Layout view of the dialog.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_rating_app, container, false);

        AppCompatRatingBar appCompatRatingBar = layout.findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
        LinearLayout linearLayoutFeedback = layout.findViewById(R.id.linear_layout_feedback);
        LinearLayout linearLayoutRate = layout.findViewById(R.id.linear_layout_rate);
        EditText editTextFeedback = layout.findViewById(R.id.edit_text_feed_back);

        bindButtons(layout);
        bindRatingBar(appCompatRatingBar, linearLayoutFeedback, linearLayoutRate);
        bindFeedbackButton(layout, appCompatRatingBar, editTextFeedback);

        return layout;
    }

    /**
     * Notifies an optional listener after dismissal when notification was requested.
     *
     * @param dialog The dismissed dialog instance.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal path: never, later, cancel, back key, high rating and the
        // feedback callback.
        if(notifyOnDismiss && dismissListener != null){
            dismissListener.onDismissed();
        }
    }

    /**
     * Applies key listeners each time the dialog becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog exists by onStart; setting the listener again replaces any earlier one.
            dialog.setOnKeyListener(this::onBackKey);
        }
    }

    /**
     * Callback interface for notifying dismissal.
     */
    public interface RatingDismissListener{
        void onDismissed();
    }
}
