package com.valrino.sloth_stickersapp.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.sticker2.ApiClient;
import app.sticker2.ApiService;

import com.valrino.sloth_stickersapp.R;

import model.ApiResult;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import toast.ToastUtils;

/** Sends a message to the support inbox. */
public class SupportActivity extends AppCompatActivity {
    private EditText emailInput;
    private EditText nameInput;
    private EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.support_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emailInput = findViewById(R.id.edit_text_email);
        nameInput = findViewById(R.id.edit_text_name);
        messageInput = findViewById(R.id.edit_text_message);
        findViewById(R.id.button_send).setOnClickListener(this::onSendClick);
    }

    private void onSendClick(View view) {
        if (!LoginActivity.filled(emailInput, nameInput, messageInput)) {
            return;
        }
        ApiClient.getClient().create(ApiService.class)
                .sendFeedback(emailInput.getText().toString().trim(), nameInput.getText().toString().trim(),
                        messageInput.getText().toString())
                .enqueue(new Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            ToastUtils.success(getApplicationContext(), R.string.message_sended, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            ToastUtils.error(getApplicationContext(), R.string.error_server, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        ToastUtils.error(getApplicationContext(), R.string.error_server, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
