package im.dlg.runtime;

import java.util.Map;

/**
 * Sends tracked events to the provider set with setProvider; before one is set they are dropped.
 */
public class EventTracking {

    private static volatile EventTrackingProvider provider;

    public static void setProvider(EventTrackingProvider value) {
        provider = value;
    }

    public static void track(String eventName, Map<String, Object> params) {
        EventTrackingProvider p = provider;
        if (p != null) {
            p.track(eventName, params);
        }
    }
}
