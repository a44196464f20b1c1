/*
 * Holds an event name and its property map, both kept as given, for subclasses that decide what an
 * event carries.
 */
package im.dlg.runtime.analytics;

import java.util.Map;

/**
 * A named analytics event with its properties.
 */
public abstract class AnalyticsEvent {

    private final String name;
    private final Map<String, Object> properties;

    public AnalyticsEvent(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
