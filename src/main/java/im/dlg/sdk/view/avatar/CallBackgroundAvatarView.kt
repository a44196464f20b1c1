package im.dlg.sdk.view.avatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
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
}
