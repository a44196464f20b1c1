package im.dlg.sdk.tracking

import android.content.Context
import b.a.a.a.e
import im.dlg.runtime.EventTracking
import im.dlg.runtime.EventTrackingProvider

class EventTracker : EventTrackingProvider {

  override fun track(eventName: String?, params: Map<String, Any>?) {
    e.a().a(eventName)
  }

  companion object {

    /**
     * Configures tracking, then registers an EventTracker so that EventTracking routes track calls
     * here.
     */
    fun init(context: Context, serverURL: String, appKey: String) {
      e.a().a(context, serverURL, appKey)
      EventTracking.setProvider(EventTracker())
    }
  }
}
