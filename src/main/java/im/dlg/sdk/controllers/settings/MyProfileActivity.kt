package im.dlg.sdk.controllers.settings

import im.dlg.sdk.controllers.activity.BaseActivity

/** Screen of the signed-in user's own profile; DialogSDK starts it when the delegate offers none. */
class MyProfileActivity : BaseActivity()
