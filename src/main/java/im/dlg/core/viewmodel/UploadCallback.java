package im.dlg.core.viewmodel;

/**
 * Hears a file upload bound to a view. Every step has an empty default.
 */
public interface UploadCallback {

    default void onStart() {
    }

    default void onProgress(float progress) {
    }

    default void onNotUploaded() {
    }

    default void onUploaded() {
    }

    default void onComplete() {
    }
}
