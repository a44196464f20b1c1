package im.dlg.runtime;

import java.util.Map;

/**
 * Where EventTracking sends tracked events.
 */
public interface EventTrackingProvider {

    void track(String eventName, Map<String, Object> params);
}
