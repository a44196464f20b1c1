/*
 * AvatarSource that creates a new AvatarView on each createView call.
 */
package im.dlg.sdk.view.avatar

import android.content.Context

class AvatarProvider : AvatarSource {

    override fun createView(context: Context): AvatarDisplay {
        return AvatarView(context)
    }
}
