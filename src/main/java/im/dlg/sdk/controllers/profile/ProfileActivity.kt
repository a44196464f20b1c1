package im.dlg.sdk.controllers.profile

import im.dlg.sdk.controllers.activity.BaseActivity

/** Screen of the profile of the user given in the "uid" extra; DialogSDK starts it when the delegate offers none. */
class ProfileActivity : BaseActivity()
