package im.dlg.sdk.profile

import android.widget.TextView
import im.dlg.core.viewmodel.Presence
import im.dlg.runtime.mvvm.Observable
import im.dlg.runtime.mvvm.Observer
import im.dlg.sdk.R

/**
 * Shows a user's presence as text ("online" / "offline") in the view, on the view's thread.
 */
class PresenceText(private val view: TextView) : Observer<Presence> {

    override fun onChanged(value: Presence?, source: Observable<Presence>?) {
        view.post { view.text = format(view, value) }
    }

    companion object {
        @JvmStatic
        fun format(view: TextView, presence: Presence?): String =
                view.context.getString(if (presence?.state == Presence.State.ONLINE) R.string.presence_online else R.string.presence_offline)
    }
}
