package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageProcessor {
  /**
   * Replaces the file at imagePath with a 512x512 WebP, first written to the cache dir under num.
   * If compression throws, the partly written cache file is deleted and the source stays as it
   * is.
   */
  public static void createSticker(Context context, String imagePath, int num) {
    File sourceFile = new File(imagePath);
    File webpFile = new File(context.getCacheDir(), "MyLocalUniqueSticker" + num + ".webp");
    try {
      // An undecodable file yields null, and the resulting exception is caught below.
      Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath);
      Bitmap squareBitmap;
      if (originalBitmap.getWidth() != originalBitmap.getHeight()) {
        // Crop and convert the bitmap to a square
        squareBitmap = cropToSquare(originalBitmap);
      } else {
        squareBitmap = originalBitmap; // Use original bitmap if already square
      }
      // A cropped source is already 512x512, and a square source is scaled here.
      Bitmap resizedBitmap = Bitmap.createScaledBitmap(squareBitmap, 512, 512, false);

      // Target size of the WebP output in kilobytes
      int targetSizeKb = 90;
      // WEBP_LOSSY exists only from API 30, so older versions use WEBP.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        compressWebpLossy(resizedBitmap, webpFile, targetSizeKb);
      } else {
        compressWebp(resizedBitmap, webpFile, targetSizeKb);
      }
    } catch (Exception e) {
      e.printStackTrace();
      webpFile.delete();
    }
    if (webpFile.exists()) {
      sourceFile.delete(); // Delete the old file
      webpFile.renameTo(sourceFile); // Rename the new file
    }
  }

  /**
   * Center crop. For 800x600 the side is 600 with x 100 and y 0, and the square is then filtered
   * onto 512x512.
   */
  private static Bitmap cropToSquare(Bitmap srcBitmap) {
    int dimension = Math.min(srcBitmap.getWidth(), srcBitmap.getHeight());
    int x = (srcBitmap.getWidth() - dimension) / 2;
    int y = (srcBitmap.getHeight() - dimension) / 2;
    Bitmap croppedBitmap = Bitmap.createBitmap(srcBitmap, x, y, dimension, dimension);

    // Draw the cropped square scaled onto a 512x512 bitmap
    Bitmap squareBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(squareBitmap);
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    canvas.drawBitmap(croppedBitmap, null, canvas.getClipBounds(), paint);
    return squareBitmap;
  }

  public static boolean hasDimensions(String imagePath, int dimensionsX, int dimensionsY) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true; // Only decode the dimensions, not the pixels

    // No bitmap is returned, only the sizes. On a decode error outWidth is set to -1, which never
    // matches a requested size.
    BitmapFactory.decodeFile(imagePath, options);
    int width = options.outWidth;
    int height = options.outHeight;

    return width == dimensionsX && height == dimensionsY;
  }

  public static void resizeImageFile(String imagePath, int dimensionsX, int dimensionsY) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inMutable = true; // Make the bitmap mutable

    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

    if (bitmap != null) {
      Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, dimensionsX, dimensionsY, false);

      try (FileOutputStream out = new FileOutputStream(imagePath)) {
        // PNG is lossless, so the 80 has no effect, and the file keeps its original name whatever
        // its former format.
        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
        out.flush();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Quality steps 80, 75 and on down to 0, for at most 17 encodes. Each pass reopens and truncates
   * the file, and at 0 the loop stops even if the file is still too large.
   */
  private static void compressWebp(Bitmap bitmap, File file, int targetSizeKb) throws IOException {
    FileOutputStream outputStream = null;
    try {
      outputStream = new FileOutputStream(file);
      Bitmap.CompressFormat format = Bitmap.CompressFormat.WEBP;
      int quality = 80; // Initial quality
      bitmap.compress(format, quality, outputStream);
      outputStream.flush();

      // Check if file size is within the target size
      long fileSizeKb = file.length() / 1024;

      // Reduce quality iteratively until the file size is within the target size
      while (fileSizeKb > targetSizeKb && quality > 0) {
        quality -= 5; // Reduce quality by 5 each iteration
        outputStream.close();
        outputStream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.WEBP, quality, outputStream);
        outputStream.flush();
        fileSizeKb = file.length() / 1024; // Update file size in kilobytes
      }
    } finally {
      if (outputStream != null) {
        outputStream.close();
      }
    }
  }

  /**
   * Compresses in memory and writes the file once, after the final quality is chosen.
   */
  private static void compressWebpLossy(Bitmap bitmap, File file, int targetSizeKb) throws IOException {
    // Converting bitmap to bytes for compression
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    int quality = 80; // Initial quality
    bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, quality, byteArrayOutputStream);
    int fileSizeKb = byteArrayOutputStream.size() / 1024;

    // Reduce quality iteratively until the file size is within the target size
    while (fileSizeKb > targetSizeKb && quality > 0) {
      // Without reset, each pass would add to the earlier output and its size would be overstated.
      byteArrayOutputStream.reset(); // Clear the stream
      quality -= 5; // Reduce quality by 5 each iteration
      bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, quality, byteArrayOutputStream);
      fileSizeKb = byteArrayOutputStream.size() / 1024; // Update file size in kilobytes
    }

    try (OutputStream outputStream = new FileOutputStream(file)) {
      byteArrayOutputStream.writeTo(outputStream);
    }
  }

}
