/*
 * Captures a view as an image and hands it to the system share sheet. shareView renders the view
 * into a bitmap, writes it as a PNG into the app cache, turns that file into a content URI through
 * FileProvider, and opens a chooser whose text carries the pack name and a link built from the
 * pack identifier. The chain stops when a step yields null.
 */
package app.sticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.StickerPack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PackShareHelper {
    private final Context appContext;
    private final StickerPack pack;
    private final Context context;

    public PackShareHelper(Context appContext, Context context, StickerPack pack) {
        this.appContext = appContext;
        this.pack = pack;
        this.context = context;
    }

    private Bitmap toBitmap(View view) {
        return drawViewToBitmap(view);
    }

    /**
     * The size comes from the view's current layout, so the view must already be laid out; a zero
     * width or height makes createBitmap throw.
     */
    private Bitmap drawViewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is painted first, or plain white when the view has none, so transparent
        // areas of the shared image come out white.
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    private Uri saveBitmapToUri(Bitmap bitmap) {
        File cachePath = new File(context.getCacheDir(), "images");
        Uri imageUri = null;
        try {
            cachePath.mkdirs();
            Log.d("imageFolder", cachePath.getAbsolutePath());
            // Every share writes the same file name, so each call overwrites the previous image.
            File imageFile = new File(cachePath, "shared_image.png");
            try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
            }
            // The authority has to match a FileProvider declared for this app. If writing fails
            // the URI stays null, and shareView then skips the share.
            imageUri = FileProvider.getUriForFile(context, "com.valrino.sloth_stickersapp.fileprovider", imageFile);
        } catch (IOException e) {
            Log.d("errorSaveImage", "IOException while trying to write file for sharing: " + e.getMessage());
        }
        return imageUri;
    }

    private void launchShareIntent(Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setDataAndType(imageUri, context.getContentResolver().getType(imageUri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The link is the base address with its "api" segment swapped for "share", followed by the
        // pack identifier and ".html".
        shareIntent.putExtra(Intent.EXTRA_TEXT, pack.name + "\n\n" +
            context.getResources().getString(R.string.download_pack_from) + "\n" +
            "https://packlab.example/api/".replace("api", "share") + pack.identifier + ".html");
        // Without this flag the receiving app could not read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, 
            "Shared via " + context.getResources().getString(R.string.app_name)));
    }

    public void shareView(View view) {
        Bitmap bitmap = toBitmap(view);
        if (bitmap != null) {
            Uri uri = saveBitmapToUri(bitmap);
            if (uri != null) {
                launchShareIntent(uri);
            }
        }
    }
}
