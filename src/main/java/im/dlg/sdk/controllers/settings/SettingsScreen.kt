package im.dlg.sdk.controllers.settings

/** A settings screen an app supplies in place of a built-in one (Delegate.getSettingsScreen). */
abstract class SettingsScreen
