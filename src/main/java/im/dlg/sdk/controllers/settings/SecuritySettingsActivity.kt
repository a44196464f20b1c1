package im.dlg.sdk.controllers.settings

import im.dlg.sdk.controllers.activity.BaseActivity

/** Screen of the security settings; DialogSDK starts it when the delegate offers none. */
class SecuritySettingsActivity : BaseActivity()
