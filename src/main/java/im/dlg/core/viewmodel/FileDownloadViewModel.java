package im.dlg.core.viewmodel;

/**
 * A download bound to a view. Detaching or cancelling runs the unbind action given by whoever
 * bound it, once; later calls do nothing.
 */
public class FileDownloadViewModel {

    private Runnable unbind;

    public FileDownloadViewModel(Runnable unbind) {
        this.unbind = unbind;
    }

    public synchronized void detach() {
        if (unbind != null) {
            Runnable r = unbind;
            unbind = null;
            r.run();
        }
    }

    public void cancel() {
        detach();
    }
}
