package im.dlg.sdk.util

/** A row an app adds to the main menu (Delegate.getMenuItems). */
abstract class RecyclerListRow
