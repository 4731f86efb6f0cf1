package com.valrino.sloth_stickersapp.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.sticker.StickerPackManager;
import app.sticker2.ApiClient;
import app.sticker2.ApiService;
import app.sticker2.ProgressFileBody;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.StickerPack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.ApiResult;
import okhttp3.MultipartBody;
import prefs.PreferenceHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import toast.ToastUtils;

/**
 * Publishes the user's local normal pack: its tray icon and sticker files, as copyPackAssets
 * lays them out, go up with the name and publisher typed here.
 */
public class UploadActivity extends AppCompatActivity {
    private EditText nameInput;
    private EditText publisherInput;
    private TextView progressText;
    private StickerPack pack;
    private File packFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.upload_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        StickerPackManager manager = StickerPackManager.getInstance();
        manager.copyPackAssets(this, false);
        pack = manager.getPack(false);
        packFolder = new File(getFilesDir() + "/stickers_asset", pack.identifier);

        nameInput = findViewById(R.id.edit_text_pack_name);
        publisherInput = findViewById(R.id.edit_text_pack_publisher);
        progressText = findViewById(R.id.text_view_upload_progress);
        findViewById(R.id.button_upload).setOnClickListener(this::onUploadClick);
    }

    private MultipartBody.Part part(String name, File file) {
        ProgressFileBody body = new ProgressFileBody(file, progress ->
                progressText.setText(getString(R.string.upload_progress, file.getName(), progress)));
        return MultipartBody.Part.createFormData(name, file.getName(), body);
    }

    private void onUploadClick(View view) {
        if (!LoginActivity.filled(nameInput, publisherInput)) {
            return;
        }
        List<MultipartBody.Part> images = new ArrayList<>();
        File[] files = packFolder.listFiles(File::isFile);
        for (File file : files) {
            images.add(part("images", file));
        }
        String key = new PreferenceHelper(getApplicationContext()).getString("TOKEN_USER");
        ApiClient.getClient().create(ApiService.class)
                .uploadPack(part("cover", new File(packFolder, "try/tray.png")), images, images.size(), pack.identifier, key,
                        nameInput.getText().toString().trim(), publisherInput.getText().toString().trim(), "", "", "", "", "")
                .enqueue(new Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            ToastUtils.success(getApplicationContext(), R.string.upload_success_mssg, Toast.LENGTH_SHORT).show();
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
