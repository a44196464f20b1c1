package im.dlg.sdk.view.avatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import im.dlg.core.entity.Avatar
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.core.viewmodel.DownloadCallback
import im.dlg.core.viewmodel.GroupVM
import im.dlg.runtime.files.FileSystemReference
import im.dlg.sdk.util.Messengers
import java.io.File

/**
 * Round avatar of a user or group: the picture once its file is downloaded, and until then (or
 * without a picture) a placeholder with the first letter of the name.
 */
open class AvatarView : SimpleDraweeView, AvatarDisplay {

    private var size = 0
    private var textSize = 18f

    constructor(context: Context) : super(context)
    constructor(context: Context, hierarchy: GenericDraweeHierarchy) : super(context, hierarchy)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /** size: the avatar's size in pixels (0 keeps the layout's); textSize: the placeholder letter in sp. */
    fun init(size: Int, textSize: Float) {
        this.size = size
        this.textSize = textSize
        hierarchy.roundingParams = RoundingParams.asCircle()
        if (size > 0 && layoutParams != null) {
            layoutParams.width = size
            layoutParams.height = size
            requestLayout()
        }
    }

    fun bind(contact: ContactRecord) {
        show(contact.name.get(), contact.id, contact.avatar.get())
    }

    fun bind(group: GroupVM) {
        show(group.name.get(), group.id, group.avatar.get())
    }

    fun setPlaceholder(title: String) {
        visibility = VISIBLE
        hierarchy.setPlaceholderImage(placeholder(title, 0))
        setImageURI(null as Uri?)
    }

    override fun bindUser(user: ContactRecord) = bind(user)

    override fun bindGroup(group: GroupVM) = bind(group)

    override fun reset() {
        hierarchy.setPlaceholderImage(null)
        setImageURI(null as Uri?)
    }

    override fun hide() {
        visibility = GONE
    }

    /** The placeholder shown while there is no picture; null shows none. */
    protected open fun placeholder(title: String?, id: Int): Drawable? = AvatarDrawable(title, id, textSize, context)

    /** Which picture of the avatar to show: the small one. */
    protected open fun pickImage(avatar: Avatar) = avatar.image

    private fun show(title: String?, id: Int, avatar: Avatar?) {
        visibility = VISIBLE
        hierarchy.setPlaceholderImage(placeholder(title, id))
        setImageURI(null as Uri?)
        val image = avatar?.let { pickImage(it) } ?: return
        Messengers.messenger().bindFile(image.fileReference, true, object : DownloadCallback {
            override fun onDownloaded(reference: FileSystemReference) {
                post { setImageURI(Uri.fromFile(File(reference.descriptor))) }
            }
        })
    }
}
