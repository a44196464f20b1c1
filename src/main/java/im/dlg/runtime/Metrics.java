/*
 * Reports an Event by passing its name and parameter map, as given, to EventTracking.track.
 */
package im.dlg.runtime;

import java.util.Map;

/**
 * Reports measured events through EventTracking.
 */
public class Metrics {

    public static void reportEvent(Event event) {
        EventTracking.track(event.getName(), event.getParams());
    }

    /**
     * An event name with its parameter map; both are kept as passed in, and the map is not copied.
     */
    public static class Event {

        private final String name;
        private final Map<String, Object> params;

        public Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        public Map<String, Object> getParams() {
            return params;
        }
    }
}
