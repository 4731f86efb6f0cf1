/*
 * Robolectric tests of the sticker helpers: ImageProcessor, FileDownloader, StickerUtils,
 * RatingCounter and PackShareHelper. Native graphics mode is on so that bitmaps are really encoded
 * and decoded, which the size and WebP checks need. The image helper writes test images to the
 * app's files directory, and the server-side checks use TestBackend.
 */
package app.sticker;

import static com.valrino.sloth_stickersapp.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrino.sloth_stickersapp.StickerPack;
import com.valrino.sloth_stickersapp.TestBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a solid red PNG of the given size to the files directory and returns the file, giving
     * each test a real decodable image.
     */
    private File image(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void createStickerMakesANonSquareImageA512WebpInItsPlace() throws IOException {
        File photo = image("photo.png", 800, 600);
        // createSticker rewrites the file at the same path instead of making a new one, so the old
        // path is what gets checked.
        ImageProcessor.createSticker(context, photo.getPath(), 1);
        assertTrue(ImageProcessor.hasDimensions(photo.getPath(), 512, 512));
        byte[] header = Files.readAllBytes(photo.toPath());
        // A WebP file is a RIFF container whose bytes 8 to 11 spell WEBP, so this confirms the
        // format without decoding it.
        assertEquals("WEBP", new String(header, 8, 4));
        // 800 by 600 is not square, yet the result must be exactly 512 by 512.
        assertFalse(ImageProcessor.hasDimensions(photo.getPath(), 800, 600));
    }

    @Test
    public void resizeImageFileAndAnUndecodableFileLeftAsItIs() throws IOException {
        File photo = image("tray.png", 300, 200);
        ImageProcessor.resizeImageFile(photo.getPath(), 96, 96);
        Bitmap resized = BitmapFactory.decodeFile(photo.getPath());
        // Both sides end at exactly 96, so the 3:2 shape is not kept.
        assertEquals(96, resized.getWidth());
        assertEquals(96, resized.getHeight());

        File broken = new File(context.getFilesDir(), "broken.png");
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        // Three bytes are not an image: both calls must neither throw nor change the file, which
        // stays 3 bytes long.
        ImageProcessor.createSticker(context, broken.getPath(), 2);
        ImageProcessor.resizeImageFile(broken.getPath(), 10, 10);
        assertEquals(3, broken.length());
        assertFalse(ImageProcessor.hasDimensions(broken.getPath(), 10, 10));
    }

    @Test
    public void downloadFileSavesWhatTheServerHasAndFailsOtherwise() throws IOException {
        String dir = context.getFilesDir() + "/downloads";
        assertTrue(FileDownloader.downloadFile(TestBackend.server().url() + "files/tray.png", "tray.png", dir));
        // The saved copy must be the same length as the stub file the test server serves.
        assertEquals(new File("stubs/backend/files/tray.png").length(), new File(dir, "tray.png").length());
        // A file the server does not have makes downloadFile return false.
        assertFalse(FileDownloader.downloadFile(TestBackend.server().url() + "files/missing.png", "missing.png", dir));
    }

    @Test
    public void stickerUtilsFormatAndNameThings() {
        // null gives an empty string. Below 1000 the number is shown as is, then K for thousands
        // and M for millions with one decimal, so 1500 gives 1.5K.
        assertEquals("", StickerUtils.formatCount(null));
        assertEquals("999", StickerUtils.formatCount(999));
        assertEquals("1.5K", StickerUtils.formatCount(1500));
        assertEquals("2.5M", StickerUtils.formatCount(2500000));
        assertEquals(12, StickerUtils.randomId(12).length());
        // Two calls giving different ids shows the ids are random rather than fixed.
        assertNotEquals(StickerUtils.randomId(12), StickerUtils.randomId(12));
        assertEquals("1.0", StickerUtils.getAppVersion(context));
        // The file name is the last path segment without the query, and a string with no slash
        // comes back whole.
        assertEquals("c.webp", StickerUtils.extractFileName("https://a/b/c.webp?x=1"));
        assertEquals("plain", StickerUtils.extractFileName("plain"));
        assertEquals("image/png", StickerUtils.getMimeType("https://a/b/c.png"));
        assertTrue(StickerUtils.fileExists(context.getFilesDir().getPath()));
        assertFalse(StickerUtils.fileExists(context.getFilesDir() + "/nothing"));
    }

    @Test
    public void reportPackEventReachesTheServerWithTheLocalPackAsOrigin() {
        TestBackend.reset();
        StickerPack pack = StickerPackManager.getInstance().getPack(true);
        StickerUtils.reportPackEvent(context, "pack", "add", "whatsapp", pack);
        // The event is sent in the background, so wait until the server has recorded one.
        waitFor(() -> !TestBackend.server().events.isEmpty());
        Map<String, String> event = TestBackend.server().events.get(0);
        assertEquals(pack.identifier, event.get("pack_id"));
        // The local pack fetched with true is the animated one, which is sent as 1.
        assertEquals("1", event.get("pack_is_animated"));
        // The whole pack is sent along as its Gson JSON.
        assertEquals(new Gson().toJson(pack), event.get("pack_extra_info"));
        assertEquals("pack", event.get("error_type"));
        // The second and fourth arguments arrive as error_type and error_track.
        assertEquals("whatsapp", event.get("error_track"));
    }

    @Test
    public void ratingCountsStartAtZeroAndPersist() {
        RatingCounter counter = new RatingCounter(context);
        assertEquals(0, counter.getSuccessCount());
        counter.incrementSuccessCount();
        counter.incrementFailureCount();
        counter.incrementFailureCount();
        // A new counter on the same context reads the same counts, so the counts are stored and
        // not only held in memory.
        RatingCounter again = new RatingCounter(context);
        assertEquals(1, again.getSuccessCount());
        assertEquals(2, again.getFailureCount());
    }

    @Test
    public void shareViewSharesThePictureThroughTheFileProvider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        view.setText("Lazy Sloth");
        // Laying out the view at 120 by 40 gives it a size to draw into the shared image.
        view.layout(0, 0, 120, 40);
        StickerPack pack = new StickerPack().setViewType(0);
        pack.name = "Lazy Sloth";
        pack.identifier = "1";
        new PackShareHelper(context, activity, pack).shareView(view);
        // The picture is first written into the cache directory and then shared.
        assertTrue(new File(context.getCacheDir(), "images/shared_image.png").length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider authority, not a file path.
        assertEquals("com.valrino.sloth_stickersapp.fileprovider", uri.getAuthority());
        // The text is the pack name, a blank line, a download prompt and a share page link ending
        // in the pack identifier.
        assertEquals("Lazy Sloth\n\nDownload this pack from:\nhttps://packlab.example/share/1.html",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
