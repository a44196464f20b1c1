package im.dlg.sdk

import android.app.Activity

/**
 * Set by the embedding app (DialogSDK.setActiveUser); the feedback screen hands it the logs to share.
 */
interface LogUploader {

    fun shareLogs(activity: Activity, includeLogs: Boolean)
}
