/*
 * Shows a document message as a row with a name, an extension-and-size line and an icon, and holds
 * a download or upload task whose callbacks rewrite the info line. bindMessage fills the views
 * and, when offline, picks an icon from the fast thumbnail or a lettered avatar. It then keeps,
 * drops or starts a task depending on whether the content's source is local or remote.
 * openDocument binds a remote file and, on completion, opens it on the main thread as a photo or
 * through an intent; a local source only gets an upload listener. Tasks are cancelled on detach or
 * through cancelTransfers.
 */
package im.dlg.sdk.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.DocumentContent
import im.dlg.core.entity.content.FileLocalSource
import im.dlg.core.entity.content.FileRemoteSource
import im.dlg.core.entity.content.PhotoContent
import im.dlg.core.viewmodel.DownloadCallback
import im.dlg.core.viewmodel.FileDownloadViewModel
import im.dlg.core.viewmodel.FileProgressCallback
import im.dlg.core.viewmodel.FileTransferCallback
import im.dlg.core.viewmodel.FileUploadViewModel
import im.dlg.core.viewmodel.UploadCallback
import im.dlg.runtime.Logger2
import im.dlg.runtime.MainThread
import im.dlg.runtime.files.FileSystemReference as FileReference
import im.dlg.sdk.R
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.util.Messengers as DialogSDKMessenger
import im.dlg.sdk.util.images.common.ImageLoadException
import im.dlg.sdk.util.images.decoding.ImageDecoder
import im.dlg.sdk.util.showShortToast
import im.dlg.sdk.view.avatar.AvatarDrawable
import kotlin.properties.Delegates

class DocView : FrameLayout {

    private var rootView: View


    /**
     * Assigned in every constructor from the inflated doc_content layout; reading one before that
     * throws IllegalStateException.
     */
    var fileName: TextView by Delegates.notNull()
    var fileInfo: TextView by Delegates.notNull()
    var fileIcon: ImageView by Delegates.notNull()

    /**
     * Set by bindMessage and read by openDocument, so openDocument must come after a bind or the
     * lateinit access throws.
     */
    lateinit var document: DocumentContent
    /**
     * Whichever task is bound to the current content; bindMessage keeps, replaces or starts it,
     * and cancelTransfers clears both.
     */
    private var downloadTask: FileDownloadViewModel? = null
    private var uploadTask: FileUploadViewModel? = null

    /**
     * Each constructor inflates doc_content into this view and looks up the three children, so the
     * fields are ready before bindMessage runs.
     */
    constructor(context: Context) : super(context) {
        rootView = View.inflate(getContext(), R.layout.doc_content, this)
        fileName = rootView.findViewById(R.id.file_name) as TextView
        fileInfo = rootView.findViewById(R.id.file_info) as TextView
        fileIcon = rootView.findViewById(R.id.file_icon) as ImageView
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        rootView = View.inflate(getContext(), R.layout.doc_content, this)
        fileName = rootView.findViewById(R.id.file_name) as TextView
        fileInfo = rootView.findViewById(R.id.file_info) as TextView
        fileIcon = rootView.findViewById(R.id.file_icon) as ImageView
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        rootView = View.inflate(getContext(), R.layout.doc_content, this)
        fileName = rootView.findViewById(R.id.file_name) as TextView
        fileInfo = rootView.findViewById(R.id.file_info) as TextView
        fileIcon = rootView.findViewById(R.id.file_icon) as ImageView
    }

    /**
     * The content must be a DocumentContent; any other content type makes this cast throw
     * ClassCastException.
     */
    fun bindMessage(message: Message, offline: Boolean) {
        document = message.content as DocumentContent
        fileName.text = document.name

        var isAvatarSet = false
        // Example: extension "pdf" with a source size of 2048 bytes gives "PDF •" followed by a
        // short, locale-formatted size string of about 2 kB.
        fileInfo.text = document.ext.toUpperCase() + " •" +
                android.text.format.Formatter.formatShortFileSize(context, document.source.size.toLong())
        // Only offline binds set the icon; online binds leave whatever icon the view already
        // shows.
        if (offline) {
            if (document.fastThumb != null) {
                try {
                    // If decoding throws ImageLoadException, it is logged and isAvatarSet stays
                    // false, so the avatar fallback below runs.
                    val icon = ImageDecoder.decode(document.fastThumb.bytes)
                    fileIcon.setImageBitmap(icon)
                    fileIcon.scaleType = ImageView.ScaleType.FIT_CENTER
                    isAvatarSet = true
                } catch (e: ImageLoadException) {
                    Logger2.error("DocView", "Error while loading image", e)
                }

            }
            // The fallback draws the extension text, or "?" when the extension is empty, using the
            // sender id, centred rather than scaled.
            if (!isAvatarSet) {
                val title = document.ext
                fileIcon.setImageDrawable(
                    AvatarDrawable((if (title.isNotEmpty()) title else "?"),
                        message.senderId, 18f, context)
                )
                fileIcon.scaleType = ImageView.ScaleType.CENTER
            }
        }

        // drop a transfer that no longer matches the document's source
        var boundListenerIsNew = false
        // Offline always cancels both tasks and sets the flag, which forces the block below to
        // start a new task for the current source.
        if (offline) {
            downloadTask?.cancel()
            downloadTask = null
            uploadTask?.cancel()
            uploadTask = null
            boundListenerIsNew = true
        } else {
            // A local source needs an upload, so a download left over from a remote-source bind is
            // cancelled; if both or neither task are set, nothing changes here.
            if (document.source is FileLocalSource) {
                if (uploadTask == null && downloadTask != null) {
                    downloadTask!!.cancel()
                    downloadTask = null
                    boundListenerIsNew = true
                }
            } else if (document.source is FileRemoteSource) {
                // Mirror case: a remote source drops a leftover upload so that a download can
                // start.
                if (uploadTask != null && downloadTask == null) {
                    uploadTask!!.cancel()
                    uploadTask = null
                    boundListenerIsNew = true
                }
            }
        }

        // A task starts only when none is held or one was just dropped; otherwise the task of the
        // matching kind stays bound as it is. Example: rebinding an online remote document while
        // downloadTask is set skips this block.
        if ((downloadTask == null && uploadTask == null) || boundListenerIsNew) {
            if (document.source is FileRemoteSource) {
                val remoteSource = document.source as FileRemoteSource
                // files up to 1 MB are downloaded automatically
                val autoDownload = remoteSource.fileReference.size <= 1024 * 1024
                downloadTask = DialogSDKMessenger.messenger().downloadFile(remoteSource.fileReference, autoDownload, DownloadListener())
            } else if (document.source is FileLocalSource) {
                // The upload is looked up by the message rid, and UploadListener reports its
                // progress.
                uploadTask = DialogSDKMessenger.messenger().uploadFile(message.rid, UploadListener())
            }
        }

    }

    /**
     * Requires a prior bindMessage. Each callback below drives the info text or the opening of the
     * file once the bound remote file is ready.
     */
    fun openDocument(activity: Activity, currentMessage: Message) {
        if (document.source is FileRemoteSource) {
            val location = (document.source as FileRemoteSource).fileReference
            DialogSDKMessenger.messenger().bindFile(location, true, object : FileProgressCallback {
                override fun onNotDownloaded() {
                    // When the file is reported as not downloaded, the download for this location
                    // is cancelled.
                    DialogSDKMessenger.messenger().cancelDownload(location)
                }

                override fun onProgress(progress: Float) {
                    // progress is a fraction scaled to a whole percent: 0.42 shows 42, and 0.999
                    // truncates to 99.
                    fileInfo.text = context.getString(R.string.document_holder_download_progress, (progress * 100).toInt())
                }

                override fun onComplete(reference: FileReference) {

                    // Posting keeps the activity launch and the fileIcon access on the main
                    // thread, whichever thread delivers the callback.
                    MainThread.post(Runnable {
                        // Photo content opens the photo viewer with fileIcon as the source view;
                        // any other content goes to an external file intent.
                        if (document is PhotoContent) {
                            ConversationIntents.openPhoto(activity, fileIcon,
                                (document as PhotoContent).width,
                                (document as PhotoContent).height,
                                (document as PhotoContent).name,
                                reference.descriptor,
                                currentMessage.senderId
                            )
                        } else {
                            // If the intent cannot be started, for example because no app handles
                            // the file type, a toast is shown and the name and descriptor are
                            // logged instead of crashing.
                            try {
                                activity.startActivity(ConversationIntents.openFile(activity,
                                                                                    reference.descriptor))
                            } catch (e: Exception) {
                                activity.showShortToast(activity.getString(R.string.toast_unable_open))
                                Logger2.error("DocView", "Error when open doc: "
                                        + document.name
                                        + " with descriptor: "
                                        + reference.descriptor, e)
                            }
                        }
                    })
                }

                override fun onCancelled() {

                }
            })
        } else if (document.source is FileLocalSource) {
            // A local file is not opened here; the listener only lets a cancel or retry act on
            // this message's upload.
            DialogSDKMessenger.messenger().addUploadListener(currentMessage.rid, DocumentTransferListener(currentMessage))
        }
    }

    /**
     * Once both tasks are null, the next bindMessage starts a new task for its source.
     */
    fun cancelTransfers() {
        downloadTask?.cancel()
        downloadTask = null
        uploadTask?.cancel()
        uploadTask = null
    }

    /**
     * Every detach stops transfers, so a reattached view needs bindMessage again before it shows
     * progress.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelTransfers()
    }

    /**
     * Each callback overwrites fileInfo, replacing the extension-and-size text that bindMessage
     * set.
     */
    private inner class DownloadListener : DownloadCallback {

        override fun onNotDownloaded() {
            fileInfo.text = context.getString(R.string.document_holder_not_downloaded)
        }

        override fun onProgress(progress: Float) {
            fileInfo.text = context.getString(R.string.document_holder_download_progress,
                                              (progress * 100).toInt())
        }

        override fun onDownloaded(reference: FileReference) {
            fileInfo.text = context.getString(R.string.document_holder_downloaded)
        }
    }

    /**
     * Upload counterpart of DownloadListener, with progress scaled to a whole percent in the same
     * way.
     */
    private inner class UploadListener : UploadCallback {

        override fun onNotUploaded() {
            fileInfo.text = context.getString(R.string.document_holder_not_uploaded)
        }

        override fun onProgress(progress: Float) {
            fileInfo.text = context.getString(R.string.document_holder_upload_progress,
                                              (progress * 100).toInt())
        }

        override fun onUploaded() {
            fileInfo.text = context.getString(R.string.document_holder_uploaded)
        }
    }

    /**
     * Nested rather than inner, so it holds only the message; cancel and retry act on the upload
     * with that rid, and the progress passed to retry is not used.
     */
    class DocumentTransferListener(private val message: Message) : FileTransferCallback {

        override fun onDone() {
        }

        override fun onCancel() {
            DialogSDKMessenger.messenger().cancelUpload(message.rid)
        }

        override fun onRetry(progress: Float) {
            DialogSDKMessenger.messenger().resumeUpload(message.rid)
        }
    }

    companion object
}
