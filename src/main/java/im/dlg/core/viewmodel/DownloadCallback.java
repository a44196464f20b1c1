package im.dlg.core.viewmodel;

import im.dlg.runtime.files.FileSystemReference;

/**
 * Hears a file download bound to a view. Every step has an empty default, so a listener overrides
 * only the steps it shows. onDownloaded and onComplete are both told when the file is there.
 */
public interface DownloadCallback {

    default void onStart() {
    }

    default void onProgress(float progress) {
    }

    default void onDownloading(float progress) {
    }

    default void onNotDownloaded() {
    }

    default void onDownloaded(FileSystemReference reference) {
    }

    default void onComplete(FileSystemReference reference) {
    }
}
