package im.dlg.sdk.controllers.settings

/** An entry an app adds to the settings screen (Delegate.getSettingsItem). */
abstract class SettingsItem
