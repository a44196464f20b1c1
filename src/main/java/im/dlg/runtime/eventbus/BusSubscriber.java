/*
 * A callback that is handed Event objects, one per onEvent call.
 */
package im.dlg.runtime.eventbus;

public interface BusSubscriber {

    void onEvent(Event event);
}
