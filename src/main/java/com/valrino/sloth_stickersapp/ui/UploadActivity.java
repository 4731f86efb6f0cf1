/*
 * Gathers the pack's files into multipart parts and sends them with the typed name and publisher,
 * closing the screen once the server accepts. onCreate has the manager copy the pack's assets and
 * reads the pack, whose identifier names the folder under files/stickers_asset; the click handler
 * relies on both having run. Each part reports its own upload progress into one shared text view,
 * so the text shows whichever file reported last.
 */
package com.valrino.sloth_stickersapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.sticker.StickerPackManager;
import app.sticker2.ApiClient;
import app.sticker2.ApiService;
import app.sticker2.ProgressFileBody;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.StickerPack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import prefs.PreferenceHelper;

/**
 * Publishes the user's local normal pack: its tray icon and sticker files, as copyPackAssets
 * lays them out, go up with the name and publisher typed here.
 */
public class UploadActivity extends ToolbarActivity {
    private EditText nameInput;
    private EditText publisherInput;
    private TextView progressText;
    private StickerPack pack;
    private File packFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        setUpToolbar(getString(R.string.upload_title));

        StickerPackManager manager = StickerPackManager.getInstance();
        // The copy runs before getPack, and both calls get false, so they work on the same pack.
        manager.copyPackAssets(this, false);
        pack = manager.getPack(false);
        packFolder = new File(getFilesDir() + "/stickers_asset", pack.identifier);

        nameInput = findViewById(R.id.edit_text_pack_name);
        publisherInput = findViewById(R.id.edit_text_pack_publisher);
        progressText = findViewById(R.id.text_view_upload_progress);
        findViewById(R.id.button_upload).setOnClickListener(this::onUploadClick);
    }

    /**
     * Wraps a file as a form-data part under the given field name, keeping the file's own name;
     * each progress callback rewrites progressText with that file name and the progress value.
     */
    private MultipartBody.Part part(String name, File file) {
        ProgressFileBody body = new ProgressFileBody(file, progress ->
                progressText.setText(getString(R.string.upload_progress, file.getName(), progress)));
        return MultipartBody.Part.createFormData(name, file.getName(), body);
    }

    private void onUploadClick(View view) {
        if (!filled(nameInput, publisherInput)) {
            return;
        }
        List<MultipartBody.Part> images = new ArrayList<>();
        // Only regular files directly in the folder become images; the try subfolder is skipped,
        // so the tray icon goes up only as the cover part.
        File[] files = packFolder.listFiles(File::isFile);
        for (File file : files) {
            images.add(part("images", file));
        }
        // The saved session token; PreferenceHelper returns an empty string when none is stored.
        String key = new PreferenceHelper(getApplicationContext()).getString("TOKEN_USER");
        // images.size() sends the part count with the parts; closeOnSuccess toasts and finishes
        // only on a successful response that has a body.
        ApiClient.getClient().create(ApiService.class)
                .uploadPack(part("cover", new File(packFolder, "try/tray.png")), images, images.size(), pack.identifier, key,
                        nameInput.getText().toString().trim(), publisherInput.getText().toString().trim(), "", "", "", "", "")
                .enqueue(closeOnSuccess(R.string.upload_success_mssg));
    }
}
