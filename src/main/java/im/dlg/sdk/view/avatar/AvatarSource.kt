package im.dlg.sdk.view.avatar

import android.content.Context

/*
 * Раздатчик аватарок по нужным View
 */
interface AvatarSource {

    fun createView(context: Context): AvatarDisplay
}
