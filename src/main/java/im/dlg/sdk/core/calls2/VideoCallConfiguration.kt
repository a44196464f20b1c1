package im.dlg.sdk.core.calls2

/**
 * Video call settings.
 *
 * @property enabled Enables or disables newly created video calls.
 * @property togglingEnabled Enables or disables toggling between camera sources
 * @property videoCallButtonShown Show or hide camera button
 * @property screenSharingEnabled Enables or disables screen sharing
 */
data class VideoCallConfiguration(

        val enabled: Boolean = true,
        val togglingEnabled: Boolean = true,
        val videoCallButtonShown: Boolean = false,
        val screenSharingEnabled: Boolean = false
)
