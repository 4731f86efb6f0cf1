/*
 * Reads email, name and message and, once filled() accepts them, sends them with
 * ApiService.sendFeedback, handling the reply through the closeOnSuccess callback with the
 * message_sended string.
 */
package com.valrino.sloth_stickersapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.sticker2.ApiClient;
import app.sticker2.ApiService;

import com.valrino.sloth_stickersapp.R;

/** Sends a message to the support inbox. */
public class SupportActivity extends ToolbarActivity {
    private EditText emailInput;
    private EditText nameInput;
    private EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setUpToolbar(getString(R.string.support_title));

        emailInput = findViewById(R.id.edit_text_email);
        nameInput = findViewById(R.id.edit_text_name);
        messageInput = findViewById(R.id.edit_text_message);
        findViewById(R.id.button_send).setOnClickListener(this::onSendClick);
    }

    private void onSendClick(View view) {
        // If filled() returns false, no request is made.
        if (!filled(emailInput, nameInput, messageInput)) {
            return;
        }
        // Email and name are trimmed; the message goes as typed, so its own spacing and line
        // breaks are kept.
        ApiClient.getClient().create(ApiService.class)
                .sendFeedback(emailInput.getText().toString().trim(), nameInput.getText().toString().trim(),
                        messageInput.getText().toString())
                .enqueue(closeOnSuccess(R.string.message_sended));
    }
}
