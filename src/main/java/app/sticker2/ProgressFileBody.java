/*
 * Sends a file as a request body in 2048-byte chunks. After each chunk is read, a percentage of
 * the file read so far is posted to the listener. The reported length is the file size, so the
 * last post is 100 once the whole file has been read.
 */
package app.sticker2;

import android.os.Handler;
import android.os.Looper;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.File;
import java.io.FileInputStream;

import okio.BufferedSink;

/**
 * Request body that streams a file and reports the upload progress to a listener on the main
 * thread.
 */
public class ProgressFileBody extends RequestBody {
    private File file;
    private ProgressListener listener;

    public ProgressFileBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void writeTo(BufferedSink sink) {
        try {
            // total is read once before streaming. For example, a 5000-byte file posts 40
            // (2048·100/5000 after integer division), then 81 (4096 bytes), then 100 (5000 bytes).
            long total = file.length();
            byte[] buffer = new byte[2048];
            long bytesWritten = 0;
            Handler handler = new Handler(Looper.getMainLooper()) {};
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                int read;
                while ((read = fileInputStream.read(buffer)) != -1) {
                    bytesWritten += read;
                    // Progress is posted before the chunk is written to the sink. Each post runs
                    // later on the main thread, so listener calls may lag behind the actual
                    // upload.
                    handler.post(new ProgressUpdate(bytesWritten, total));
                    sink.write(buffer, 0, read);
                }
            } finally {
                // Closes the stream even when a read or write throws.
                fileInputStream.close();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private class ProgressUpdate implements Runnable {

        private long bytesWritten;
        private long totalBytes;

        public ProgressUpdate(long bytesWritten, long totalBytes) {
            this.bytesWritten = bytesWritten;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            // Multiplying in long before dividing keeps whole-percent precision and avoids int
            // overflow on large files. Because bytesWritten never exceeds total, the cast result
            // stays within 0 to 100.
            listener.onProgress((int) (bytesWritten * 100 / totalBytes));
        }
    }
}
