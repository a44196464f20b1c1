package im.dlg.core.modules.files;

import im.dlg.core.entity.FileReference;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.viewmodel.FileProgressCallback;
import im.dlg.runtime.files.FileSystemReference;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The files the phone's contacts show (avatars): a file is there once it is kept in the app's
 * files folder under its id. Callbacks stay bound to a file id until unbound.
 */
public class ContactStore {

    private final ModuleContext context;
    private final HashMap<Long, List<FileProgressCallback>> bound = new HashMap<>();

    public ContactStore(ModuleContext context) {
        this.context = context;
    }

    /**
     * The file where the file of the id is kept.
     */
    public File fileOf(long fileId) {
        return new File(im.dlg.runtime.platform.AppContextProvider.getContext().getFilesDir(), "avatar_" + fileId);
    }

    /**
     * Binds the callback to the file; it hears onDownloaded with the kept file, or
     * onNotDownloaded while the file is not kept.
     */
    public void downloadFile(FileReference location, boolean autoDownload, FileProgressCallback callback) {
        synchronized (bound) {
            List<FileProgressCallback> list = bound.get(location.getFileId());
            if (list == null) {
                list = new ArrayList<>();
                bound.put(location.getFileId(), list);
            }
            list.add(callback);
        }
        File file = fileOf(location.getFileId());
        if (file.exists()) {
            callback.onDownloaded(new FileSystemReference(file.getAbsolutePath()));
        } else {
            callback.onNotDownloaded();
        }
    }

    public void unbindFile(long fileId, FileProgressCallback callback, boolean cancel) {
        synchronized (bound) {
            List<FileProgressCallback> list = bound.get(fileId);
            if (list != null) {
                list.remove(callback);
            }
        }
        if (cancel) {
            callback.onCancel();
        }
    }
}
