package im.dlg.core.events;

import im.dlg.runtime.eventbus.BusSubscriber;
import im.dlg.runtime.eventbus.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The core's event bus. A subscriber names the event type it wants; post hands the event to every
 * subscriber of its type, on the posting thread, in the order they subscribed.
 */
public class EventBus {

    private final HashMap<String, List<BusSubscriber>> subscribers = new HashMap<>();

    public void subscribe(BusSubscriber subscriber, String type) {
        synchronized (subscribers) {
            List<BusSubscriber> list = subscribers.get(type);
            if (list == null) {
                list = new ArrayList<>();
                subscribers.put(type, list);
            }
            list.add(subscriber);
        }
    }

    public void unsubscribe(BusSubscriber subscriber, String type) {
        synchronized (subscribers) {
            List<BusSubscriber> list = subscribers.get(type);
            if (list != null) {
                list.remove(subscriber);
            }
        }
    }

    public void post(Event event) {
        List<BusSubscriber> list;
        synchronized (subscribers) {
            List<BusSubscriber> all = subscribers.get(event.getType());
            if (all == null) {
                return;
            }
            list = new ArrayList<>(all);
        }
        for (BusSubscriber subscriber : list) {
            subscriber.onEvent(event);
        }
    }
}
