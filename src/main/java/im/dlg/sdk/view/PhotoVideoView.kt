/*
 * Shows a photo or video message as a sized preview with a progress overlay, and opens the media
 * when tapped. bind stores the message and, for a new message, cancels earlier transfers. It then
 * starts either a download through DownloadListener for a remote source or an upload through
 * UploadListener for a local one, drawing a preview from the local file or the fast thumbnail.
 * onMeasure sizes the preview from the content's width and height, capped at 360dp. The shared
 * flags photo, rebinding and pendingOpen steer the listeners, and bind must run before measuring
 * or clicking because currentMessage is lateinit.
 */
package im.dlg.sdk.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.droidkit.progress.CircularView
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.DocumentContent
import im.dlg.core.entity.content.FileLocalSource
import im.dlg.core.entity.content.FileRemoteSource
import im.dlg.core.entity.content.PhotoContent
import im.dlg.core.entity.content.VideoContent
import im.dlg.core.viewmodel.DownloadCallback
import im.dlg.core.viewmodel.FileDownloadViewModel
import im.dlg.core.viewmodel.FileProgressCallback
import im.dlg.core.viewmodel.FileUploadViewModel
import im.dlg.core.viewmodel.UploadCallback
import im.dlg.runtime.Logger2
import im.dlg.runtime.MainThread
import im.dlg.runtime.files.FileSystemReference as FileReference
import im.dlg.sdk.R
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.util.DisplayUtils
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.ViewUtils
import im.dlg.sdk.util.images.decoding.ImageDecoder
import im.dlg.sdk.util.logDebug
import im.dlg.sdk.util.showShortToast
import java.io.File
import kotlin.properties.Delegates

class PhotoVideoView : FrameLayout {

    /**
     * Read by onMeasure and the click handler, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentMessage: Message
    /**
     * Handle to the running download; bind (for new messages) and reset cancel it and null it out.
     */
    var downloadFileVM: FileDownloadViewModel? = null
    var uploadFileVM: FileUploadViewModel? = null
    /**
     * Set from the content type by bind and onMeasure; DownloadListener.onComplete uses it to
     * choose between showing the image and opening the file.
     */
    var photo = false
    internal var currentRid: Long = 0L
    /**
     * Cleared at the start of every bind; guards preview clearing and thumbnail handling in bind
     * and in DownloadListener.
     */
    private var rebinding = false
    /**
     * Set when a tap-started bindFile begins; DownloadListener.onComplete opens a finished video
     * only while this is true and clears it, so the file opens once.
     */
    private var pendingOpen = false

    var previewView: ImageView by Delegates.notNull()
    var duration: TextView by Delegates.notNull()
    var progressContainer: View by Delegates.notNull()
    var progressValue: TextView by Delegates.notNull()
    var progressView: CircularView by Delegates.notNull()
    var progressIcon: ImageView by Delegates.notNull()
    /**
     * Inflated with this view as root, so the layout's children attach to this FrameLayout and the
     * init block finds them in mediaContent.
     */
    var mediaContent: View = View.inflate(context, R.layout.photo_video_content, this)

    init {
        previewView = mediaContent.findViewById<ImageView>(R.id.image)
        duration = mediaContent.findViewById<TextView>(R.id.duration)
        progressContainer = mediaContent.findViewById(R.id.progress_bg)
        progressValue = mediaContent.findViewById<TextView>(R.id.progress_value)
        progressValue.setTextColor(DialogSDK.get().style.textColor)
        progressView = mediaContent.findViewById<CircularView>(R.id.progress_view)
        progressView.setColor(Color.WHITE)
        progressIcon = mediaContent.findViewById<ImageView>(R.id.content_icon)
        // A tap anywhere on the content opens the file or fetches it first, via downloadContent.
        mediaContent.setOnClickListener {
            if (currentMessage == null) return@setOnClickListener
            downloadContent(currentMessage)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun bind(message: Message, isNew: Boolean) {
        this.currentMessage = message

        // Throws ClassCastException unless the content is a DocumentContent; the photo and video
        // checks below narrow it further.
        val fileMessage = message.content as DocumentContent

        var needRebind = false

        // Always rebind for new messages
        if (isNew) {
            if (message.content is PhotoContent) {
                photo = true
                duration.visibility = View.GONE
            } else if (message.content is VideoContent) {
                photo = false
                duration.visibility = View.VISIBLE

                // Seconds become clock text, for example 75 gives "01:15".
                duration.text = android.text.format.DateUtils.formatElapsedTime((message.content as VideoContent).duration.toLong())
            } else {
                // Any other document type is rejected here, and again in onMeasure.
                throw RuntimeException("Unsupported content")
            }

            needRebind = true

            // Cleanup
            if (downloadFileVM != null) {
                downloadFileVM!!.cancel()
                downloadFileVM = null
            }

            if (uploadFileVM != null) {
                uploadFileVM!!.cancel()
                uploadFileVM = null
            }
        }

        logDebug("ContentValues", "needRebind by new: $needRebind")

        rebinding = false
        this.currentRid = this.currentMessage.rid

        // Only new messages reset the preview and start a transfer; with isNew false, bind just
        // updates currentMessage and currentRid and requests layout.
        if (needRebind) {
            if (!rebinding) {
                pendingOpen = false
            }
            // Hide progres
            progressContainer.visibility = View.GONE
            progressView.visibility = View.GONE
            progressValue.visibility = View.GONE
            progressIcon.visibility = View.GONE

            if (fileMessage.source is FileRemoteSource) {
                val image = fileMessage is PhotoContent

                // Hide preview
                if (!rebinding) {
                    previewView.setImageURI(null)
                }

                // Show download progress and start download
                downloadFileVM = Messengers.messenger().downloadFile((fileMessage.source as FileRemoteSource).location, image, DownloadListener(fileMessage))
            } else if (fileMessage.source is FileLocalSource) {

                // A local source means the file is still being sent, so an upload keyed by the
                // message rid is tracked for progress.
                uploadFileVM = Messengers.messenger().uploadFile(message.rid, UploadListener())

                if (photo) {
                    // A photo previews its full local file; a video falls back to its fast
                    // thumbnail below.
                    previewView.setImageBitmap(android.graphics.BitmapFactory.decodeFile((fileMessage.source as FileLocalSource).path))
                } else {
                    if (!rebinding) {
                        previewView.setImageURI(null)
                        Logger2.debug("ContentValues", "rebind video - setImageURI(null)!")
                    }
                    val fastThumb = fileMessage.fastThumb


                    if (fastThumb != null && !rebinding) {
                        val imagePre = ImageDecoder.decode(fastThumb.bytes, 2)
                        previewView.setImageBitmap(imagePre)
                        Logger2.debug("ContentValues", "rebind video- new thumb!")
                    }
                }
            } else {
                throw RuntimeException("Unknown file source type: " + fileMessage.source)
            }
        }
        // The preview size depends on the bound content, so layout is requested to make onMeasure
        // run again.
        requestLayout()
    }

    /**
     * Opens the file at reference.path in another app; if no activity can handle it, shows a toast
     * and logs instead of throwing.
     */
    fun openDescriptor(reference: FileReference) {
        val context = this.context
        try {
            context.startActivity(ConversationIntents.openDescriptorIntent(context, reference.path))
        } catch (e: ActivityNotFoundException) {
            context.showShortToast(context.getString(R.string.toast_unable_open))
            Logger2.error("PhotoVideoView", "Error when open photo/video with descriptor: ${reference.path}", e)
        }

    }

    /**
     * For a remote source, bindFile reports progress and onComplete posts to the main thread to
     * open the photo preview or the file. A local source opens at once. Any other source does
     * nothing.
     */
    fun downloadContent(currentMessage: Message) {

        val content = currentMessage.content as DocumentContent
        if (content.source is FileRemoteSource) {
            val location = (content.source as FileRemoteSource).location
            Messengers.messenger().bindFile(location, true, object: FileProgressCallback{
                override fun onStart() {
                    // Marks a tap-started fetch so DownloadListener.onComplete may open a video
                    // when it finishes.
                    ViewUtils.show(progressContainer)
                    pendingOpen = true
                }

                override fun onProgress(progress: Float) {
                    // A 0..1 fraction becomes a whole percent, for example 0.42 gives 42; only the
                    // ring is updated here, not the text.
                    progressView.value = (progress * 100).toInt()
                }

                override fun onComplete(reference: FileReference) {
                    MainThread.post(object : Runnable {
                        override fun run() {

                            if (content is PhotoContent) {
                                // Requires the view's context to be an Activity, otherwise the
                                // cast throws ClassCastException.
                                ConversationIntents.openMediaPreview(context as Activity,
                                    previewView,
                                        content.width,
                                        content.height,
                                        content.fileSize,
                                        reference.path,
                                        currentMessage.senderId)
                            } else {
                                openDescriptor(reference)
                            }

                        }
                    })

                }

                override fun onCancel() {

                }
            })
        } else if (content.source is FileLocalSource) {
            openDescriptor(FileReference((content.source as FileLocalSource).path))

        }
    }

    /**
     * Cancels both transfers, clears the preview and pendingOpen, so a completion that arrives
     * late does not open a file.
     */
    fun reset() {
        if (downloadFileVM != null) {
            downloadFileVM!!.cancel()
            downloadFileVM = null
        }

        if (uploadFileVM != null) {
            uploadFileVM!!.cancel()
            uploadFileVM = null
        }

        previewView.setImageURI(null)
        previewView.destroyDrawingCache()

        pendingOpen = false
    }

    /**
     * Example with a 1000px cap: 800px available and a 1600x1200 photo gives 800x600; a 1000x3000
     * photo gives h=2400 above the cap, so the preview becomes 333x1000.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width: Int
        var height: Int
        // Repeats bind's type check so photo and the duration label match the content on every
        // measure pass.
        if (currentMessage.content is PhotoContent) {
            width = (currentMessage.content as PhotoContent).width
            height = (currentMessage.content as PhotoContent).height
            photo = true
            duration.visibility = View.GONE
        } else if (currentMessage.content is VideoContent) {
            width = (currentMessage.content as VideoContent).width
            height = (currentMessage.content as VideoContent).height
            photo = false
            duration.visibility = View.VISIBLE

            duration.text = android.text.format.DateUtils.formatElapsedTime((currentMessage.content as VideoContent).duration.toLong())
        } else {
            throw RuntimeException("Unsupported content")
        }
        var w = DisplayUtils.dpToPx(360f)

        var viewWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        viewWidth = Math.min(w, viewWidth)
        var h = (viewWidth.toDouble() / width.toDouble() * height.toDouble()).toInt()
        // Tall content: height is clamped to the cap and width is scaled down to keep the aspect
        // ratio.
        if (h > w) {
            viewWidth = (w.toDouble() / height.toDouble() * width.toDouble()).toInt()
            h = w
        }
        w = viewWidth

        // Preview layout params are set before super.onMeasure, so the children are measured with
        // the computed size.
        previewView.layoutParams.width = w
        previewView.layoutParams.height = h

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * onStart shows the upload icon with no percent, onProgress swaps the icon for the ring and
     * percent text, and onComplete hides the overlay.
     */
    private inner class UploadListener : UploadCallback {
        override fun onStart() {
            ViewUtils.show(progressContainer)
            progressIcon.setImageResource(R.drawable.conv_media_upload)
            ViewUtils.show(progressIcon)
            ViewUtils.hide(progressView)
            ViewUtils.hide(progressValue)
        }

        override fun onProgress(progress: Float) {
            ViewUtils.show(progressContainer)
            ViewUtils.hide(progressIcon)
            val p = (progress * 100).toInt()
            // toInt truncates, so 0.375 shows as "37".
            progressValue.text = p.toString() + ""
            progressView.value = p
            ViewUtils.show(progressView)
            ViewUtils.show(progressValue)
        }

        override fun onComplete() {
            ViewUtils.hide(progressContainer)
            ViewUtils.hide(progressView)
            ViewUtils.hide(progressValue)
        }
    }

    private inner class DownloadListener(private val doc: DocumentContent) : DownloadCallback {

        /**
         * Ensures the fast thumbnail loads at most once per listener, although onStart, onProgress
         * and onComplete may each call showThumb.
         */
        private var thumbShown: Boolean = false

        fun showThumb() {
            if (!thumbShown) {
                thumbShown = true

                val fastThumb = doc.fastThumb
                if (fastThumb != null) {
                    val thumb = fastThumb!!.bytes
                    // Uses the application context, so Glide ties this load to the application's
                    // lifecycle rather than to an Activity's.
                    Glide.with(context.applicationContext).load(thumb).asBitmap().thumbnail(0.6f).into(previewView)
                }
            }
        }

        override fun onStart() {
            showThumb()
            ViewUtils.show(progressContainer)
            progressIcon.setImageResource(R.drawable.conv_media_download)
            ViewUtils.show(progressIcon)
            ViewUtils.hide(progressView)
            ViewUtils.hide(progressValue)
        }

        override fun onProgress(progress: Float) {
            // Progress updates only while not rebinding.
            if (!rebinding) {
                showThumb()
                ViewUtils.show(progressContainer)
                ViewUtils.hide(progressIcon)
                val p = (progress * 100).toInt()
                progressValue.text = p.toString() + ""
                progressView.value = p
                ViewUtils.show(progressView)
                ViewUtils.show(progressValue)
            }
        }

        override fun onComplete(reference: FileReference) {
            // Photos replace the thumbnail with the downloaded file; videos keep the thumbnail and
            // open the file only after a tap set pendingOpen.
            if (photo) {
                if (rebinding) {
                    showThumb()
                }
                Glide.with(context.applicationContext).load(Uri.fromFile(File(reference.path))).into(previewView)
            } else {
                if (!rebinding) {
                    showThumb()
                }
                if (pendingOpen) {
                    pendingOpen = false
                    openDescriptor(reference)
                }

            }
            // The overlay is hidden on every completion, whether photo or video.
            ViewUtils.hide(progressContainer)
            ViewUtils.hide(progressView)
            ViewUtils.hide(progressValue)
        }
    }

    companion object
}
