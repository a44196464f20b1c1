package im.dlg.sdk.controllers.group

import im.dlg.sdk.controllers.activity.BaseActivity

/** Screen of the profile of the group given in the "group_id" extra; DialogSDK starts it when the delegate offers none. */
class GroupInfoActivity : BaseActivity()
