package im.dlg.sdk.view.avatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.request.Postprocessor
import im.dlg.core.entity.Avatar

/**
 * Full-screen background of the call screen: the large picture of the peer's avatar, without a
 * placeholder (the screen's own background shows through).
 */
class CallBackgroundAvatarView : AvatarView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun placeholder(title: String?, id: Int): Drawable? = null

    override fun pickImage(avatar: Avatar) = avatar.largeImage ?: avatar.image

    private var postprocessor: Postprocessor? = null

    /** The picture is drawn through the postprocessor from the next one shown on. */
    fun setPostprocessor(postprocessor: Postprocessor?) {
        this.postprocessor = postprocessor
    }

    override fun setImageURI(uri: Uri?, callerContext: Any?) {
        val processor = postprocessor
        if (uri == null || processor == null) {
            super.setImageURI(uri, callerContext)
        } else {
            setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(processor).build())
        }
    }
}
