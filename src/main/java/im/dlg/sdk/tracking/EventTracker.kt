/*
 * Passes runtime tracking events to Countly. init must run first: it starts the shared Countly
 * instance, then registers an EventTracker as the provider. track records only the event name.
 */
package im.dlg.sdk.tracking

import android.content.Context
import ly.count.android.sdk.Countly
import im.dlg.runtime.EventTracking
import im.dlg.runtime.EventTrackingProvider

class EventTracker : EventTrackingProvider {

  override fun track(eventName: String?, params: Map<String, Any>?) {
    Countly.sharedInstance().recordEvent(eventName)
  }

  companion object {

    fun init(context: Context, serverURL: String, appKey: String) {
      Countly.sharedInstance().init(context, serverURL, appKey)
      EventTracking.setProvider(EventTracker())
    }
  }
}
