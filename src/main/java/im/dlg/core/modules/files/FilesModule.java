/*
 * Moves file bytes to and from the server in PART-sized pieces. Each piece is a promise that, once
 * answered, starts the next, until the last one. Every step is sent to per-key callback lists. All
 * maps and sets below are guarded by this object's monitor. Callbacks are run from copies of those
 * lists, posted to the main thread, so a view may unbind while being told. A cancel only sets a
 * flag that the next part checks. recover routes any failure of a chain into a handler that
 * reports it before the chain fails.
 */
package im.dlg.core.modules.files;

import im.dlg.core.api.rpc.RequestDownloadPart;
import im.dlg.core.api.rpc.RequestUploadPart;
import im.dlg.core.entity.FileReference;
import im.dlg.core.modules.AbsModule;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.viewmodel.DownloadCallback;
import im.dlg.core.viewmodel.FileDownloadViewModel;
import im.dlg.core.viewmodel.FileProgressCallback;
import im.dlg.core.viewmodel.FileTransferCallback;
import im.dlg.core.viewmodel.FileUploadViewModel;
import im.dlg.core.viewmodel.UploadCallback;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.MainThread;
import im.dlg.runtime.files.FileSystemReference;
import im.dlg.runtime.platform.AppContextProvider;
import im.dlg.runtime.promise.Promise;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * Uploads the files of messages being sent and downloads the files of messages, a part at a time,
 * telling the views bound to them the progress. A downloaded file is kept in the app's cache and
 * is not downloaded again. Uploads are bound by the message's rid, downloads by the file id.
 * The callbacks are told on the main thread, where the views draw.
 */
public class FilesModule extends AbsModule {

    private static final String TAG = "FilesModule";
    /**
     * Bytes per request, both ways. A 100 000-byte file goes as three full parts of 32 768 bytes
     * and a last part of 1 696.
     */
    static final int PART = 32 * 1024;

    /**
     * Each upload call draws a new upload id, so a retried upload sends its parts under a
     * different id from the failed one.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * View callbacks per message rid. They are kept after an upload ends, so a retry still reaches
     * them, and are removed only by the view model's cancel.
     */
    private final HashMap<Long, List<UploadCallback>> uploadCallbacks = new HashMap<>();
    /**
     * End-of-upload listeners per rid: they are added by addUploadListener and told of done,
     * cancel or retry.
     */
    private final HashMap<Long, List<FileTransferCallback>> transferCallbacks = new HashMap<>();
    /**
     * Fraction from 0 to 1 sent for each running upload. A key present means uploading; the key is
     * removed on success or failure.
     */
    private final HashMap<Long, Float> uploadProgress = new HashMap<>();
    /**
     * What resumeUpload runs for a rid. It is removed on success and kept on failure, so the
     * message can be sent again.
     */
    private final HashMap<Long, Runnable> retries = new HashMap<>();
    /**
     * Rids whose next part must fail with CancellationException; cleared by upload and
     * resumeUpload.
     */
    private final Set<Long> cancelledUploads = new HashSet<>();
    /**
     * Holds DownloadCallback or FileProgressCallback objects, which is why every loop over it
     * checks the type.
     */
    private final HashMap<Long, List<Object>> downloadCallbacks = new HashMap<>();
    /**
     * The promise of each running download, so repeated download calls for one file id share it;
     * removed when it ends.
     */
    private final HashMap<Long, Promise<FileSystemReference>> downloads = new HashMap<>();
    /**
     * File ids whose next part request must fail. It is set only while a download runs and cleared
     * when a new one starts.
     */
    private final Set<Long> cancelledDownloads = new HashSet<>();

    public FilesModule(ModuleContext context) {
        super(context);
    }

    // --- uploads ---

    /**
     * Uploads the file at descriptor (a path) under fileName for the message rid; resolves with
     * the stored file. retry is what resumeUpload runs after a cancel or failure.
     */
    public Promise<FileReference> upload(long rid, String descriptor, String fileName, Runnable retry) {
        // State is reset first. A stale cancel flag would fail the first part, and progress 0
        // marks the rid as uploading for bindUpload and isUploading.
        synchronized (this) {
            cancelledUploads.remove(rid);
            retries.put(rid, retry);
            uploadProgress.put(rid, 0f);
        }
        // onStart is posted before the file is read, so a read failure's onNotUploaded is posted
        // after it.
        MainThread.post(() -> {
            for (UploadCallback c : uploadCallbacks(rid)) {
                c.onStart();
            }
        });
        byte[] data;
        try {
            // The whole file is read into memory. A read error takes the same failure path as a
            // network error, so views and listeners are told.
            data = readAll(new FileSystemReference(descriptor).getPath());
        } catch (IOException e) {
            return onUploadFailed(rid, e);
        }
        long uploadId = random.nextLong();
        // uploadFrom resolves with the last part's response, whose file id and access hash make
        // the returned reference. Any failure, cancel included, goes to onUploadFailed.
        return recover(uploadFrom(rid, uploadId, data, 0, fileName)
                .map(res -> {
                    // Clearing progress ends isUploading; dropping retry makes resumeUpload do
                    // nothing for a sent message.
                    synchronized (this) {
                        uploadProgress.remove(rid);
                        retries.remove(rid);
                    }
                    MainThread.post(() -> {
                        for (UploadCallback c : uploadCallbacks(rid)) {
                            c.onUploaded();
                            c.onComplete();
                        }
                        for (FileTransferCallback c : transferCallbacks(rid)) {
                            c.onDone();
                        }
                    });
                    // The size is the byte count read here, e.g. 100 000 for the file above.
                    return new FileReference(res.getFileId(), res.getAccessHash(), fileName, data.length);
                }), e -> onUploadFailed(rid, e));
    }

    /**
     * Sends one part from offset. Once the server accepts it, it recurses from the part's end
     * until the part that reaches data.length, which alone carries the file name. The cancel flag
     * is checked before each part, not during one.
     */
    private Promise<im.dlg.core.api.rpc.ResponseUploadPart> uploadFrom(long rid, long uploadId, byte[] data, int offset,
                                                                       String fileName) {
        synchronized (this) {
            if (cancelledUploads.contains(rid)) {
                return Promise.failure(new CancellationException("upload cancelled"));
            }
        }
        // For 100 000 bytes at offset 98 304, end is 100 000, so the part holds 1 696 bytes and
        // last is true. An empty file gives one empty part that is also last.
        int end = Math.min(data.length, offset + PART);
        byte[] part = new byte[end - offset];
        System.arraycopy(data, offset, part, 0, part.length);
        boolean last = end == data.length;
        return api(new RequestUploadPart(uploadId, part, last ? fileName : null)).flatMap(res -> {
            // Progress is end over size, e.g. 65 536 / 100 000 ≈ 0.655 after the second part. An
            // empty file counts as 1, so there is no division by zero.
            float progress = data.length == 0 ? 1f : end / (float) data.length;
            synchronized (this) {
                uploadProgress.put(rid, progress);
            }
            MainThread.post(() -> {
                for (UploadCallback c : uploadCallbacks(rid)) {
                    c.onProgress(progress);
                }
            });
            return last ? Promise.success(res) : uploadFrom(rid, uploadId, data, end, fileName);
        });
    }

    /**
     * Returns a failed promise of any type, so it serves both the read error in upload and the
     * recover handler. retries is left alone, so resumeUpload can still run the upload again.
     */
    private <T> Promise<T> onUploadFailed(long rid, Exception e) {
        Logger2.error(TAG, e);
        float progress;
        synchronized (this) {
            // The last progress reached is taken out, which ends isUploading, and passed to
            // onRetry to show where it stopped; 0 when none was recorded.
            Float p = uploadProgress.remove(rid);
            progress = p == null ? 0 : p;
        }
        MainThread.post(() -> {
            for (UploadCallback c : uploadCallbacks(rid)) {
                c.onNotUploaded();
            }
            for (FileTransferCallback c : transferCallbacks(rid)) {
                // Upload callbacks get onNotUploaded either way. Listeners get onCancel for a
                // cancel and onRetry with the progress for any other error.
                if (e instanceof CancellationException) {
                    c.onCancel();
                } else {
                    c.onRetry(progress);
                }
            }
        });
        return Promise.failure(e);
    }

    /**
     * Binds the view's callback to the upload of the message rid: told at once whether it is
     * running (with its progress) and then of each step. Cancelling the returned model unbinds.
     */
    public FileUploadViewModel bindUpload(long rid, UploadCallback callback) {
        Float progress;
        synchronized (this) {
            // Registering and reading progress share one lock. An upload ending after this is seen
            // through the posted callbacks; one ending before leaves no progress.
            List<UploadCallback> list = uploadCallbacks.get(rid);
            if (list == null) {
                list = new ArrayList<>();
                uploadCallbacks.put(rid, list);
            }
            list.add(callback);
            progress = uploadProgress.get(rid);
        }
        // Told now, on the calling thread, not posted. A recorded progress means a running upload;
        // no entry gives onUploaded, which covers both a finished upload and a rid never uploaded
        // here.
        if (progress != null) {
            callback.onProgress(progress);
        } else {
            callback.onUploaded();
        }
        // Cancelling the model removes only this callback; the rid's list, even when empty, stays
        // in the map.
        return new FileUploadViewModel(() -> {
            synchronized (this) {
                List<UploadCallback> list = uploadCallbacks.get(rid);
                if (list != null) {
                    list.remove(callback);
                }
            }
        });
    }

    /**
     * Listeners of one rid are kept in adding order; one added twice is told twice.
     */
    public synchronized void addUploadListener(long rid, FileTransferCallback callback) {
        List<FileTransferCallback> list = transferCallbacks.get(rid);
        if (list == null) {
            list = new ArrayList<>();
            transferCallbacks.put(rid, list);
        }
        list.add(callback);
    }

    /**
     * Stops the upload of the message rid before its next part; the message stays unsent until
     * resumeUpload.
     */
    public synchronized void cancelUpload(long rid) {
        // The part in flight finishes, and the next uploadFrom call fails with
        // CancellationException, which reaches onCancel. A rid with no upload running keeps the
        // flag until upload or resumeUpload clears it.
        cancelledUploads.add(rid);
    }

    /**
     * Uploads (and sends) the message rid again after a cancel or a failure.
     */
    public void resumeUpload(long rid) {
        Runnable retry;
        synchronized (this) {
            // The flag is cleared before the retry runs, so its first part is not refused. A rid
            // that already succeeded has no retry, and nothing happens.
            cancelledUploads.remove(rid);
            retry = retries.get(rid);
        }
        if (retry != null) {
            // The retry runs outside the lock, on the caller's thread, so whatever it calls may
            // take the lock.
            retry.run();
        }
    }

    /**
     * True from the start of upload until it succeeds or fails.
     */
    public synchronized boolean isUploading(long rid) {
        return uploadProgress.containsKey(rid);
    }

    /**
     * A copy taken under the lock, so the main-thread loops can run while views bind or unbind; an
     * unknown rid gives an empty list.
     */
    private synchronized List<UploadCallback> uploadCallbacks(long rid) {
        List<UploadCallback> list = uploadCallbacks.get(rid);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Copied under the lock for the same reason as uploadCallbacks.
     */
    private synchronized List<FileTransferCallback> transferCallbacks(long rid) {
        List<FileTransferCallback> list = transferCallbacks.get(rid);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    // --- downloads ---

    /**
     * Where the file is (or will be) kept on this device.
     */
    public File cacheFile(FileReference ref) {
        // Kept in a subfolder of the app cache named by context().storageName.
        File dir = new File(AppContextProvider.getContext().getCacheDir(), context().storageName("files"));
        // Every character outside letters, digits, dot, underscore and dash becomes an underscore,
        // so the name holds no path separator. File 42 named "my photo/1.jpg" is kept as "42_my
        // photo_1.jpg" with the space also replaced, i.e. "42_my_photo_1.jpg"; a null name gives
        // "42_".
        String name = ref.getFileName() == null ? "" : ref.getFileName().replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(dir, ref.getFileId() + "_" + name);
    }

    /**
     * The kept file; null when it was not downloaded yet.
     */
    public FileSystemReference downloaded(FileReference ref) {
        File f = cacheFile(ref);
        // Existence alone decides. A download is written to a .part file and renamed only when
        // complete, so it is not seen here until then.
        return f.exists() ? new FileSystemReference(f.getAbsolutePath()) : null;
    }

    /**
     * Downloads the file (once: a second call while it runs gets the same promise, and a kept
     * file resolves at once).
     */
    public Promise<FileSystemReference> download(FileReference ref) {
        // A kept file resolves at once, without touching shared state or telling callbacks.
        FileSystemReference kept = downloaded(ref);
        if (kept != null) {
            return Promise.success(kept);
        }
        synchronized (this) {
            // Two views of one file share one download.
            Promise<FileSystemReference> running = downloads.get(ref.getFileId());
            if (running != null) {
                return running;
            }
            // A cancel left from an earlier run would otherwise fail this run's first part.
            cancelledDownloads.remove(ref.getFileId());
        }
        MainThread.post(() -> {
            for (Object c : downloadCallbacks(ref.getFileId())) {
                if (c instanceof DownloadCallback) {
                    ((DownloadCallback) c).onStart();
                } else {
                    ((FileProgressCallback) c).onStart();
                }
            }
        });
        // Parts are appended to a side file, so any leftover from an earlier run is deleted first,
        // or its bytes would come before the new ones.
        File part = new File(cacheFile(ref).getPath() + ".part");
        part.getParentFile().mkdirs();
        part.delete();
        // downloadFrom resolves once every part is written. Renaming makes it the kept file; a
        // failed rename throws IllegalStateException instead of resolving.
        Promise<FileSystemReference> res = recover(downloadFrom(ref, part, 0).map(v -> {
            File done = cacheFile(ref);
            if (!part.renameTo(done)) {
                throw new IllegalStateException("cannot keep " + done);
            }
            FileSystemReference reference = new FileSystemReference(done.getAbsolutePath());
            synchronized (this) {
                downloads.remove(ref.getFileId());
            }
            MainThread.post(() -> {
                for (Object c : downloadCallbacks(ref.getFileId())) {
                    if (c instanceof DownloadCallback) {
                        ((DownloadCallback) c).onDownloaded(reference);
                        ((DownloadCallback) c).onComplete(reference);
                    } else {
                        ((FileProgressCallback) c).onDownloaded(reference);
                        ((FileProgressCallback) c).onComplete(reference);
                    }
                }
            });
            return reference;
        }), e -> {
            // Any failure clears the running entry, so a later download starts again.
            // DownloadCallback views get only onNotDownloaded; FileProgressCallback views tell a
            // cancel apart from other errors.
            Logger2.error(TAG, e);
            synchronized (this) {
                downloads.remove(ref.getFileId());
            }
            MainThread.post(() -> {
                for (Object c : downloadCallbacks(ref.getFileId())) {
                    if (c instanceof DownloadCallback) {
                        ((DownloadCallback) c).onNotDownloaded();
                    } else if (e instanceof CancellationException) {
                        ((FileProgressCallback) c).onCancelled();
                    } else {
                        ((FileProgressCallback) c).onDownloadFailed();
                    }
                }
            });
            return Promise.failure(e);
        });
        synchronized (this) {
            // The promise is stored only after its chain is built. If the download has already
            // finished and the file is kept, storing it would leave an entry nothing removes, so
            // it is skipped.
            if (downloaded(ref) == null) {
                downloads.put(ref.getFileId(), res);
            }
        }
        return res;
    }

    /**
     * Asks for up to PART bytes at offset, appends them to part and recurses from the new end. It
     * stops when the server's total size is reached or the server sends no bytes. The cancel flag
     * is checked before each request.
     */
    private Promise<File> downloadFrom(FileReference ref, File part, int offset) {
        synchronized (this) {
            if (cancelledDownloads.contains(ref.getFileId())) {
                return Promise.failure(new CancellationException("download cancelled"));
            }
        }
        return api(new RequestDownloadPart(ref.getFileId(), ref.getAccessHash(), offset, PART)).flatMap(res -> {
            // Opened in append mode, so parts must be written in order. The recursion asks for the
            // next part only after this one is written.
            try (FileOutputStream out = new FileOutputStream(part, true)) {
                out.write(res.getData());
            } catch (IOException e) {
                return Promise.failure(e);
            }
            int done = offset + res.getData().length;
            // Measured against the total the server states, e.g. 65 536 of 100 000 gives ≈ 0.655;
            // a total of 0 counts as done.
            float progress = res.getTotalSize() == 0 ? 1f : done / (float) res.getTotalSize();
            MainThread.post(() -> {
                for (Object c : downloadCallbacks(ref.getFileId())) {
                    if (c instanceof DownloadCallback) {
                        ((DownloadCallback) c).onProgress(progress);
                        ((DownloadCallback) c).onDownloading(progress);
                    } else {
                        ((FileProgressCallback) c).onProgress(progress);
                        ((FileProgressCallback) c).onDownloading(progress);
                    }
                }
            });
            // An empty answer ends the loop even short of the total, so it cannot ask again and
            // again at the same offset.
            if (done >= res.getTotalSize() || res.getData().length == 0) {
                return Promise.success(part);
            }
            return downloadFrom(ref, part, done);
        });
    }

    /**
     * Binds the view's callback to the file: a kept file is told at once (onDownloaded), else
     * the download starts when autoStart is set and onNotDownloaded is told otherwise. Detaching
     * the returned model unbinds.
     */
    public FileDownloadViewModel bindFile(FileReference ref, boolean autoStart, DownloadCallback callback) {
        return bind(ref, autoStart, callback);
    }

    public FileDownloadViewModel bindFile(FileReference ref, boolean autoStart, FileProgressCallback callback) {
        return bind(ref, autoStart, callback);
    }

    /**
     * Shared by both bindFile overloads. callback must be one of the two callback types, since
     * every branch casts to one.
     */
    private FileDownloadViewModel bind(FileReference ref, boolean autoStart, Object callback) {
        synchronized (this) {
            List<Object> list = downloadCallbacks.get(ref.getFileId());
            if (list == null) {
                list = new ArrayList<>();
                downloadCallbacks.put(ref.getFileId(), list);
            }
            list.add(callback);
        }
        // The callback is registered before the kept-file check, so a download that ends right
        // after still reaches it.
        FileSystemReference kept = downloaded(ref);
        if (kept != null) {
            if (callback instanceof DownloadCallback) {
                ((DownloadCallback) callback).onDownloaded(kept);
                ((DownloadCallback) callback).onComplete(kept);
            } else {
                ((FileProgressCallback) callback).onDownloaded(kept);
                ((FileProgressCallback) callback).onComplete(kept);
            }
        } else if (autoStart) {
            // The callback is already registered, so it hears the posted onStart and later steps.
            // A running download is joined, not restarted.
            download(ref);
        } else if (callback instanceof DownloadCallback) {
            ((DownloadCallback) callback).onNotDownloaded();
        } else {
            ((FileProgressCallback) callback).onNotDownloaded();
        }
        // Detaching calls unbindFile with this very callback object.
        return new FileDownloadViewModel(() -> unbindFile(ref.getFileId(), callback));
    }

    /**
     * Removes by equality; the file's list stays in the map even when empty.
     */
    public synchronized void unbindFile(long fileId, Object callback) {
        List<Object> list = downloadCallbacks.get(fileId);
        if (list != null) {
            list.remove(callback);
        }
    }

    /**
     * Stops the file's download before its next part.
     */
    public synchronized void cancelDownload(FileReference ref) {
        // Only a running download can be cancelled. For a file not downloading the call does
        // nothing, so no flag is left behind.
        if (downloads.containsKey(ref.getFileId())) {
            cancelledDownloads.add(ref.getFileId());
        }
    }

    /**
     * Copied under the lock for the same reason as uploadCallbacks.
     */
    private synchronized List<Object> downloadCallbacks(long fileId) {
        List<Object> list = downloadCallbacks.get(fileId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * The promise's value, or when it fails, the outcome of the handler.
     */
    private static <T> Promise<T> recover(Promise<T> promise, im.dlg.runtime.function.Function<Exception, Promise<T>> handler) {
        // Resolves with the value. On failure it resolves or fails with whatever the handler's
        // promise gives. Both handlers here return Promise.failure, so the result still fails, but
        // only after they have logged and told the views.
        return new Promise<>(resolver -> promise
                .then(resolver::resolve)
                .failure(e -> handler.apply(e).then(resolver::resolve).failure(resolver::error)));
    }

    /**
     * Reads the whole file into one array sized by its length; readFully throws EOFException if
     * the file is shorter by then.
     */
    private static byte[] readAll(String path) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] data = new byte[(int) f.length()];
            f.readFully(data);
            return data;
        }
    }
}
