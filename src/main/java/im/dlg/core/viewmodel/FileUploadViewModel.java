package im.dlg.core.viewmodel;

/**
 * An upload bound to a view. Cancelling runs the unbind action given by whoever bound it, once;
 * later calls do nothing.
 */
public class FileUploadViewModel {

    private Runnable unbind;

    public FileUploadViewModel(Runnable unbind) {
        this.unbind = unbind;
    }

    public synchronized void cancel() {
        if (unbind != null) {
            Runnable r = unbind;
            unbind = null;
            r.run();
        }
    }
}
