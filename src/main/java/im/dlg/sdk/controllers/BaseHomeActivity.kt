package im.dlg.sdk.controllers

import im.dlg.sdk.controllers.activity.BaseActivity

/**
 * Home screen an embedding app provides through Delegate.getHomeActivity; DialogSDK.openHome
 * starts its class.
 */
abstract class BaseHomeActivity : BaseActivity()
