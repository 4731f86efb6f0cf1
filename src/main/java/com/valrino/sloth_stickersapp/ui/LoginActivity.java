/*
 * Collects name, username and password and sends them through ApiService.registerUser. On a usable
 * reply it stores the returned values with PreferenceHelper and closes the screen. The three
 * fields are found in onCreate and read only when the button is tapped. A reply that is not
 * successful, has no body or has no values, and a network failure, all show the same
 * login_failed_mssg toast and leave the screen open.
 */
package com.valrino.sloth_stickersapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.sticker2.ApiClient;
import app.sticker2.ApiService;

import com.valrino.sloth_stickersapp.R;

import java.util.Map;

import model.ApiResult;
import prefs.PreferenceHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import toast.ToastUtils;

/**
 * Registers a new user, or logs in one whose username exists, and keeps the session the other
 * screens read.
 */
public class LoginActivity extends ToolbarActivity {
    private EditText nameInput;
    private EditText usernameInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setUpToolbar(getString(R.string.login_title));

        nameInput = findViewById(R.id.edit_text_name);
        usernameInput = findViewById(R.id.edit_text_username);
        passwordInput = findViewById(R.id.edit_text_password);
        findViewById(R.id.button_login).setOnClickListener(this::onLoginClick);
    }

    private void onLoginClick(View view) {
        // Nothing is sent when filled() returns false for the inputs.
        if (!filled(nameInput, usernameInput, passwordInput)) {
            return;
        }
        // Name and username are trimmed, but the password is sent as typed; the last two arguments
        // are the fixed values "username" and "".
        ApiClient.getClient().create(ApiService.class)
                .registerUser(nameInput.getText().toString().trim(), usernameInput.getText().toString().trim(),
                        passwordInput.getText().toString(), "username", "")
                .enqueue(new Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().values != null) {
                            // The session is saved before finish(), so it is written before the
                            // screen closes.
                            saveSession(response.body().values);
                            finish();
                        } else {
                            ToastUtils.error(getApplicationContext(), R.string.login_failed_mssg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        ToastUtils.error(getApplicationContext(), R.string.login_failed_mssg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void saveSession(Map<String, String> values) {
        PreferenceHelper session = new PreferenceHelper(getApplicationContext());
        // Each key gets whatever the map holds, so a value missing from the reply is stored as
        // null; LOGGED is set to "TRUE" last.
        session.putString("ID_USER", values.get("id"));
        session.putString("TOKEN_USER", values.get("token"));
        session.putString("NAME_USER", values.get("name"));
        session.putString("USERN_USER", values.get("username"));
        session.putString("TYPE_USER", values.get("type"));
        session.putString("IMAGE_USER", values.get("image"));
        session.putString("CODE_USER", values.get("code"));
        session.putString("SALT_USER", values.get("salt"));
        session.putString("LOGGED", "TRUE");
    }
}
