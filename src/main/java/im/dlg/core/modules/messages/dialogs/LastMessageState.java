package im.dlg.core.modules.messages.dialogs;

import im.dlg.core.entity.Message;
import im.dlg.runtime.function.PairConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The newest message of any chat, as it changes: each message that becomes the last one of its
 * chat is handed to every subscriber of getState().
 */
public class LastMessageState {

    private final State state = new State();

    public State getState() {
        return state;
    }

    public void onLastMessage(Message message) {
        state.set(new Value(message));
    }

    public static class Value {

        private final Message message;

        public Value(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    /**
     * Subscribers get (value, null); a subscriber added after a value was set gets the current one
     * at once.
     */
    public static class State {

        private final List<PairConsumer<Value, Exception>> subscribers = new ArrayList<>();
        private Value value;

        public void subscribe(PairConsumer<Value, Exception> subscriber) {
            Value current;
            synchronized (this) {
                subscribers.add(subscriber);
                current = value;
            }
            if (current != null) {
                subscriber.accept(current, null);
            }
        }

        void set(Value value) {
            List<PairConsumer<Value, Exception>> targets;
            synchronized (this) {
                this.value = value;
                targets = new ArrayList<>(subscribers);
            }
            for (PairConsumer<Value, Exception> s : targets) {
                s.accept(value, null);
            }
        }
    }
}
