package com.valrino.sloth_stickersapp.ui;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valrino.sloth_stickersapp.R;

import model.ApiResult;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import toast.ToastUtils;

/**
 * A screen under the layout's toolbar whose up arrow, like back, slides back to the screen
 * before; with the checks and answers its forms share.
 */
abstract class ToolbarActivity extends AppCompatActivity {

    protected void setUpToolbar(CharSequence title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is only non-null once setSupportActionBar has run on the line
        // above. The up arrow then arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** Puts the empty-field message on the first empty input; true when all are filled. */
    protected boolean filled(EditText... inputs) {
        for (EditText input : inputs) {
            // Input that is only whitespace counts as empty. Returning at the first empty input
            // leaves the later ones unchecked and unmarked.
            if (input.getText().toString().trim().equals("")) {
                input.setError(getString(R.string.field_empty_mssg));
                input.requestFocus();
                return false;
            }
        }
        return true;
    }

    /** Toasts the outcome of a form's request, and closes the form once the server took it. */
    protected Callback<ApiResult> closeOnSuccess(int successMessage) {
        return new Callback<ApiResult>() {
            @Override
            public void onResponse(@NonNull Call<ApiResult> call, @NonNull Response<ApiResult> response) {
                // A successful status with no parsed body counts as a server error, and the form
                // stays open.
                if (response.isSuccessful() && response.body() != null) {
                    ToastUtils.success(getApplicationContext(), successMessage, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    ToastUtils.error(getApplicationContext(), R.string.error_server, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResult> call, @NonNull Throwable t) {
                ToastUtils.error(getApplicationContext(), R.string.error_server, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed, so the slide replaces the default animation of the
        // screen closing.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed so it gets the same slide as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
