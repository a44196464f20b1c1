/*
 * Callers hand over an action, and each implementation decides how and when to run it.
 */
package im.dlg.ui.elegant.views.fragments

public interface PendingActionHandler {
    public fun runAction(action: () -> Unit)
}
