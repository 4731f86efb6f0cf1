/*
 * Lets a logged-in user delete their account after solving a small addition captcha and passing a
 * timed confirmation dialog. The delete button runs validateCaptcha, which flags the input, draws
 * a new sum or opens the dialog. The dialog's positive button calls deleteAccount, and its
 * negative button closes the screen. deleteAccount sends the stored user id and token to the API
 * and, on success, removes the session preferences and swaps the form for the success layout.
 * generateCaptcha must set the operands before any answer is checked.
 */
package com.valrino.sloth_stickersapp.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valrino.sloth_stickersapp.R;

import prefs.PreferenceHelper;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.sticker2.ApiClient;
import app.sticker2.ApiService;

import toast.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import model.ApiResult;

public class DeleteAccountActivity extends AppCompatActivity {
    /**
     * Operands of the sum shown to the user; validateCaptcha compares their total with the typed
     * answer.
     */
    private int firstNumber, secondNumber;
    private TextView captchaText;
    private EditText captchaInput;
    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.a_delete_account_activity_title);

        setSupportActionBar(toolbar);
        // Enables up navigation again on the action bar backed by the toolbar; the earlier call
        // applied to whatever action bar existed before setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // findViews must run before setupListeners, whose generateCaptcha call writes to
        // captchaText and captchaInput.
        findViews();
        setupListeners();
    }

    private void validateCaptcha(View view) {
        // An empty or whitespace-only answer is rejected before parsing; one that is not a number
        // of at most 9 digits counts as wrong.
        String answer = captchaInput.getText().toString().trim();
        if (answer.equals("")) {
            captchaInput.setError(getString(R.string.a_delete_account_captcha_empty_mssg));
            captchaInput.requestFocus();
        } else if (!answer.matches("\\d{1,9}") || (firstNumber + secondNumber) != Integer.parseInt(answer)) {
            captchaInput.setError(getString(R.string.a_delete_account_captcha_wrong_mssg));
            captchaInput.requestFocus();
            // A wrong answer draws a new sum, so the next attempt must answer different numbers.
            generateCaptcha();
        } else {
            showConfirmDialog();
        }
    }

    private void onConfirmDelete(DialogInterface dialog, int which) {
        deleteAccount();
    }

    /**
     * Cancelling leaves the screen instead of returning to the form.
     */
    private void onCancelDelete(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Acts only when LOGGED reads TRUE. ID_USER is parsed as an int before the request, so it must
     * hold a number.
     */
    public void deleteAccount() {
        final PreferenceHelper prefs = new PreferenceHelper(getApplicationContext());
        if (prefs.getString("LOGGED").equals("TRUE")) {
            final ProgressDialog progressDialog = ProgressDialog.show(DeleteAccountActivity.this, null, getString(R.string.progress_login));

            String id = prefs.getString("ID_USER");
            String token = prefs.getString("TOKEN_USER");

            ApiClient.getClient().create(ApiService.class).deleteAccount(Integer.parseInt(id), token).enqueue(new Callback<ApiResult>() {
                @Override
                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                    Toast toast;
                    if (response.isSuccessful() && response.body() != null) {
                        // The session keys are removed only on a successful response with a body;
                        // any other status keeps the user logged in and shows the failure toast.
                        clearSession();
                        showSuccessLayout();
                        toast = ToastUtils.success(getApplicationContext(), R.string.a_delete_account_success_mssg, Toast.LENGTH_SHORT);
                    } else {
                        toast = ToastUtils.error(getApplicationContext(), R.string.a_delete_account_failure_mssg, Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    // The progress dialog is dismissed in both callbacks, after the toast is
                    // shown.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<ApiResult> call, Throwable t) {
                    progressDialog.dismiss();
                    ToastUtils.error(getApplicationContext(), R.string.a_delete_account_failure_mssg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(DeleteAccountActivity.this, R.string.a_delete_account_no_logged_mssg, Toast.LENGTH_SHORT).show();
        }
    }

    public void setupListeners() {
        generateCaptcha();

        deleteButton.setOnClickListener(this::validateCaptcha);
    }

    public void findViews() {
        captchaText = findViewById(R.id.delete_captcha);
        captchaInput = findViewById(R.id.captcha_input);
        deleteButton = findViewById(R.id.delete_account_button);
    }

    /**
     * Removes each stored user key and LOGGED, so a later deleteAccount call takes its not-logged
     * branch.
     */
    public void clearSession() {
        PreferenceHelper prefs = new PreferenceHelper(getApplicationContext());
        prefs.remove("ID_USER");
        prefs.remove("SALT_USER");
        prefs.remove("TOKEN_USER");
        prefs.remove("NAME_USER");
        prefs.remove("TYPE_USER");
        prefs.remove("USERN_USER");
        prefs.remove("IMAGE_USER");
        prefs.remove("LOGGED");
    }

    public void generateCaptcha() {
        Random rand = new Random();
        // nextInt(7) gives 0 to 6, so firstNumber is 3 to 9; nextInt(8) gives 0 to 7, so
        // secondNumber is 2 to 9, and the answer is 5 to 18.
        firstNumber = rand.nextInt(7) + 3;
        secondNumber = rand.nextInt(8) + 2;

        // The operands are formatted into both the label and the input hint.
        captchaText.setText(getResources().getString(R.string.a_delete_account_captcha, firstNumber, secondNumber));
        captchaInput.setHint(getResources().getString(R.string.a_delete_account_captcha_input, firstNumber, secondNumber));
    }

    public void showConfirmDialog() {
        Dialog dialog = new AlertDialog.Builder(DeleteAccountActivity.this).setTitle(R.string.a_delete_account_confirm_alert_title)
                .setMessage(R.string.a_delete_account_confirm_alert_mssg)
                .setPositiveButton(R.string.a_delete_account_confirm_alert_positive, this::onConfirmDelete)
                .setNegativeButton(R.string.a_delete_account_confirm_alert_negative, this::onCancelDelete).create();

        // the confirm button stays disabled for a few seconds, with a countdown on it
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                final AlertDialog alertDialog = (AlertDialog) dialogInterface;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                final Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                final CharSequence originalText = btn.getText();
                // Ticks every 100 ms for 6 seconds. The label shows whole seconds plus one, so
                // 5,950 ms left reads (6) and 900 ms reads (1).
                new CountDownTimer(6000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        btn.setText(String.format(Locale.getDefault(), "%s (%d)",
                                originalText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        // When the six seconds end, the plain label comes back and the button is
                        // enabled.
                        btn.setText(originalText);
                        ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }.start();
            }
        });
        dialog.show();
    }

    public void showSuccessLayout() {
        LinearLayout successLayout = findViewById(R.id.delete_account_successful_layout);
        LinearLayout formLayout = findViewById(R.id.delete_account_form_layout);

        // Hiding the form after success stops the captcha from being submitted again.
        successLayout.setVisibility(View.VISIBLE);
        formLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up uses the platform back handling directly, so it skips the slide transition that
            // onBackPressed adds.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
