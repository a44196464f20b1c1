package im.dlg.core.viewmodel;

/**
 * Hears the end of an upload: done, cancelled, or failed and retried at the given progress.
 */
public interface FileTransferCallback {

    void onDone();

    void onCancel();

    void onRetry(float progress);
}
