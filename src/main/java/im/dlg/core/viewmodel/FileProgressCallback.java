package im.dlg.core.viewmodel;

import im.dlg.runtime.files.FileSystemReference;

/**
 * Hears the progress of a file transfer. Every step has an empty default, so a listener overrides
 * only the steps it needs.
 */
public interface FileProgressCallback {

    default void onStart() {
    }

    default void onProgress(float progress) {
    }

    default void onDownloading(float progress) {
    }

    default void onNotDownloaded() {
    }

    default void onDownloadFailed() {
    }

    default void onDownloaded(FileSystemReference reference) {
    }

    default void onComplete(FileSystemReference reference) {
    }

    default void onReady(FileSystemReference reference) {
    }

    default void onCancel() {
    }

    default void onCancelled() {
    }

    default void onRetry() {
    }
}
