package im.dlg.sdk.controllers.conversation

// Wraps a callback so that invoking this function runs the wrapped action.
class InvokeAction(private val action: () -> Unit) : () -> Unit {
    /**
     * Lets an instance be passed wherever a plain () -> Unit is expected.
     */
    override fun invoke() = invokeAction()

    fun invokeAction() = action()
}
