/*
 * Downloads the resource at fileUrl to directoryPath/fileName, creating the directory first, and
 * copies the body in 4096-byte chunks. Returns true once the copy finishes, or false after
 * printing the stack trace if any step throws.
 */
package app.sticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
  public static boolean downloadFile(String fileUrl, String fileName, String directoryPath) {
    try {
      URL url = new URL(fileUrl);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.connect();

      InputStream inputStream = connection.getInputStream();

      // Create the directory if it doesn't exist
      File directory = new File(directoryPath);
      if (!directory.exists()) {
        directory.mkdirs();
      }

      File file = new File(directory, fileName);
      FileOutputStream outputStream = new FileOutputStream(file);

      byte[] buffer = new byte[4096];
      int bytesRead;
      // read returns -1 only at end of stream; only bytesRead bytes of each chunk are written,
      // since the last read may not fill the buffer.
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
      }

      inputStream.close();
      outputStream.close();

      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
}
