/*
 * Declares the display callbacks a presenter drives: upload progress and result, loading state,
 * selected URIs, option lists paired with a diff callback, item details and titles, and error or
 * retry prompts.
 */
package app.media;

import adapter.MediaDiffCallback;

import android.net.Uri;

import java.util.List;

import model.MediaOption;
import model.MediaViewer;

public interface MediaPickerView {
    void setProgress(int percent);
    void showUploadResult(MediaViewer result);

    void showLoading();
    void hideLoading();

    void showSelectedUris(List<? extends Uri> uris);
    void clearSelection();

    void showMediaOptions(List<MediaOption> options, MediaDiffCallback diffCallback, MediaViewer viewer);
    void showItemAt(int position, MediaViewer viewer);
    void showDetails(MediaViewer viewer);
    void showTitle(String fileName);

    void showError(String message);
    void showRetry(MediaViewer viewer);
}
