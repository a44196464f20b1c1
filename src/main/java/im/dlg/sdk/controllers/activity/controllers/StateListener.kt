package im.dlg.sdk.controllers.activity.controllers

/**
 * A page of the main screen that hears when the screen resumes and pauses (MainPhoneController tells it).
 */
interface StateListener {

    enum class State {
        ON_RESUME,
        ON_PAUSE
    }

    fun onStateChanged(state: State)
}
