/*
 * An ImageView that shows a circular avatar for a dialog, group member or peer. Each bind method
 * looks up a user record and builds a lettered placeholder, then passes both to setImage. setImage
 * either shows that placeholder or binds a file download; when the download finishes, Glide
 * decodes the file as a centre-cropped bitmap, which is then set as a circular drawable. currentId
 * and fileVM track the file and download now bound, so a repeat bind is skipped and a stale
 * download is detached. onDraw erases clipMask and overlays checkIconBitmap.
 */
package im.dlg.sdk.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.support.v4.graphics.drawable.RoundedBitmapDrawable
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import im.dlg.core.entity.Avatar
import im.dlg.core.entity.Dialog as Dialog2
import im.dlg.core.entity.FileLocation
import im.dlg.core.entity.GroupItem
import im.dlg.core.entity.PeerType
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.core.viewmodel.DownloadCallback
import im.dlg.core.viewmodel.FileDownloadViewModel
import im.dlg.core.viewmodel.PeerItem
import im.dlg.runtime.files.FileSystemReference
import im.dlg.sdk.R
import im.dlg.sdk.controllers.fragment.Binder
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.avatar.AvatarDrawable

open class AvatarView : ImageView {

    companion object {
        /**
         * CLEAR mode makes every pixel this paint covers transparent, and the one paint is shared
         * by all instances.
         */
        private val clearPaint = Paint().apply {
            color = Color.BLACK
            isAntiAlias = true
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }

    var fileVM: FileDownloadViewModel? = null
    var user: ContactRecord? = null
    var placeholder: AvatarDrawable? = null
    val placeholderTextSize = 22f
    var resource: Bitmap? = null

    var checkIconBitmap: Bitmap? = null
    val radius = resources.getDimensionPixelSize(R.dimen.avatar_status_radius)
    var outline = resources.getDimensionPixelSize(R.dimen.avatar_status_outline)
    var DEFAULT_PAINT: Paint? = Paint().apply { color = resources.getColor(R.color.primary_hovered) }
    var margin = resources.getDimensionPixelSize(R.dimen.avatar_check_icon_margin)

    val binder = Binder()

    var clipMask: Path? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // With a software layer the view draws into its own offscreen bitmap, so the CLEAR paint
        // in onDraw punches holes in that bitmap and not in what lies behind the view.
        setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null)
    }

    fun setRoundedImageView(bitmap: Bitmap?) {
        val res = context.resources
        val roundedDrawable: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(res, bitmap)
        roundedDrawable.setCircular(true)
        setImageDrawable(roundedDrawable)
    }

    /**
     * Holds the file id of the image now bound; 0 means no file image is bound.
     */
    var currentId = 0L

    fun bindDialog(item: Dialog2) {
        bindItem(item, item.getAvatar())
    }

    fun bindGroup(item: GroupItem) {
        bindItem(item, (item.getAvatar()))
    }

    fun bindItem(item: Any, avatar: Avatar?) {
        when (item) {
            is Dialog2 -> {
                val peer = item.getPeer()
                // For a group dialog the user looked up is the last sender, while the placeholder
                // is still keyed by the group's peer id.
                val id = if (peer.getPeerType() == PeerType.GROUP) {
                    item.getSenderId()
                } else {
                    peer.getPeerId()
                }
                user = Messengers.users().get(id)
                placeholder = AvatarDrawable(item.getTitle(), peer.getPeerId(), placeholderTextSize, context)
            }
            is GroupItem -> {
                val id = item.getUid()
                user = Messengers.users().get(id)
                placeholder = AvatarDrawable(item.getName(), item.getUid(), placeholderTextSize, context)
            }
        }

        setImage(avatar, placeholder)
    }

    fun bindPeer(item: PeerItem) {
        val peer = item.getPeer()
        if (peer.getPeerType() == PeerType.PRIVATE) {
            user = Messengers.users().get(peer.getPeerId())
        }
        placeholder = AvatarDrawable(item.getName(), peer.getPeerId(), placeholderTextSize, context)
        setImage(item.getAvatar(), placeholder)
    }

    fun setImage(avatarValue: Avatar?, drawable: Drawable?) {
        val image = avatarValue?.getImage()

        // Rebinding the same file id returns early, so a recycled view showing that avatar starts
        // no second download.
        if (image != null && image.getFileReference().getFileId() == currentId) {
            return
        }

        // The download bound for the previous avatar must not load into this view any more.
        fileVM?.detach()
        // Glide is cleared only when there is no avatar at all; an avatar without an image just
        // falls through to show the placeholder.
        if (avatarValue == null) {
            Glide.clear(this)
            setImageDrawable(null)
        }
        if (image == null) {
            // Resetting to 0 lets a later bind of any file proceed past the early return.
            currentId = 0
            setImageDrawable(drawable)
        } else {
            currentId = image.getFileReference().getFileId()
            // The returned download is kept in fileVM so the next setImage can detach it.
            fileVM = loadFile(image.getFileReference(), drawable, object : BitmapImageTarget(this@AvatarView) {
                override fun setResource(result: Bitmap?) {
                    setRoundedImageView(result)
                }

                override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    super.onResourceReady(bitmap, glideAnimation)
                    resource = bitmap
                    onBitmapLoaded(bitmap)
                }
            })
        }
    }

    fun loadFile(fileReference: FileLocation, drawable: Drawable?, bitmapTarget: BitmapImageTarget): FileDownloadViewModel {
        return Messengers.messenger().bindFile(fileReference, true, object : DownloadCallback {
            override fun onDownloaded(reference: FileSystemReference) {
                // The application context keeps the request independent of this view's lifecycle,
                // and RESULT caching stores the cropped bitmap rather than the source file.
                Glide.with(context.applicationContext)
                        .load(reference.getDescriptor())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(drawable)
                        .into(bitmapTarget)
            }

            // Progress and failure are ignored, so the view keeps whatever it showed before this
            // download was bound.
            override fun onDownloading(progress: Float) {}

            override fun onNotDownloaded() {}
        })
    }

    /**
     * Called after resource is updated, so subclasses can read either the argument or the field.
     */
    open fun onBitmapLoaded(bitmap: Bitmap?) {

    }

    /**
     * Clearing currentId forces the next setImage with the same file to load again.
     */
    open fun reset() {
        currentId = 0
    }

    private fun getCheckIconPosition(): Array<Int> {
        // Returns the check icon's offsets as measured from the right and bottom edges.
        return arrayOf(width - margin, height - outline - margin)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        clipMask?.let { canvas.drawPath(it, clearPaint) }

        checkIconBitmap?.let {
            val (left, top) = getCheckIconPosition()
            // Subtracting the offsets from the canvas size places the icon near the top-left: with
            // width and height of 100, margin 8 and outline 2, left is 92 and top is 90, so the
            // icon is drawn at x = 8 and y = 10.
            canvas.drawBitmap(it, canvas.width - left.toFloat(), canvas.height - top.toFloat(), DEFAULT_PAINT)
        }
    }
}
