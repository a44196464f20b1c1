/*
 * Queues messages for one actor and runs them on its dispatcher's executor. send adds to the
 * mailbox and schedules a drain task only if none is pending. The drain then takes messages one by
 * one until the mailbox is empty. The actor itself is made lazily on the first message handled.
 * ask wraps a message together with its resolver, and handle routes that wrapper to onAsk instead
 * of onReceive.
 */
package im.dlg.runtime.actors;

import im.dlg.runtime.promise.Promise;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * The address of one actor. Messages wait in its mailbox and are handed to the actor one at a
 * time, in the order sent, on the dispatcher's threads.
 */
public class ActorRef {

    private final String path;
    private final Props props;
    private final Executor executor;
    private final ArrayDeque<Object> mailbox = new ArrayDeque<>();
    /**
     * True from the moment a drain is scheduled until that drain finds the mailbox empty; it is
     * guarded by the mailbox's lock. It keeps at most one drain running, so even on a pool with
     * many threads, messages are handled one at a time and in order.
     */
    private boolean scheduled;
    /**
     * Made on the first handled message and only touched by drain, which never runs twice at once.
     */
    private Actor actor;

    ActorRef(String path, Props props, Executor executor) {
        this.path = path;
        this.props = props;
        this.executor = executor;
    }

    public String getPath() {
        return path;
    }

    /**
     * The add to the mailbox and the check of scheduled happen under one lock. A message sent
     * while a drain is finishing is therefore either taken by that drain or starts a new one.
     * execute is called outside the lock.
     */
    public void send(Object message) {
        synchronized (mailbox) {
            mailbox.add(message);
            if (scheduled) {
                return;
            }
            scheduled = true;
        }
        executor.execute(this::drain);
    }

    /**
     * Sends message to the actor's onAsk and resolves with the promise it returns.
     */
    public <T> Promise<T> ask(Object message) {
        // The message goes out wrapped in an Ask together with the promise's resolver, so handle
        // can settle the promise with onAsk's outcome.
        return new Promise<>(resolver -> send(new Ask(message, resolver)));
    }

    private void drain() {
        while (true) {
            Object message;
            synchronized (mailbox) {
                message = mailbox.poll();
                // Clearing scheduled under the same lock as poll means any later send sees false
                // and schedules a fresh drain.
                if (message == null) {
                    scheduled = false;
                    return;
                }
            }
            // Handled outside the lock, so send never waits for an actor's work.
            handle(message);
        }
    }

    @SuppressWarnings("unchecked")
    private void handle(Object message) {
        try {
            // If create throws, actor stays null and the next message tries to create it again. If
            // preStart throws, actor is already set and preStart is not run again.
            if (actor == null) {
                actor = props.getCreator().create();
                actor.bind(this);
                actor.preStart();
            }
            if (message instanceof Ask) {
                Ask ask = (Ask) message;
                try {
                    Promise<Object> answer = actor.onAsk(ask.message);
                    // Both the answer and a failure of the returned promise are passed on to the
                    // ask's own resolver.
                    answer.then(ask.resolver::resolve).failure(ask.resolver::error);
                } catch (Exception e) {
                    // An exception thrown by onAsk itself, including the default
                    // IllegalArgumentException for unknown asks, fails the ask instead of being
                    // logged.
                    ask.resolver.error(e);
                }
            } else {
                actor.onReceive(message);
            }
        } catch (RuntimeException e) {
            // One failing message must not stop the ones after it.
            System.err.println("Actor " + path + " failed on " + message + ": " + e);
        }
    }

    /**
     * Wraps an asked message with the resolver of the caller's promise. The cast to an Object
     * resolver lets handle resolve it with whatever onAsk's promise yields.
     */
    private static class Ask {
        final Object message;
        final im.dlg.runtime.promise.PromiseResolver<Object> resolver;

        @SuppressWarnings("unchecked")
        Ask(Object message, im.dlg.runtime.promise.PromiseResolver<?> resolver) {
            this.message = message;
            this.resolver = (im.dlg.runtime.promise.PromiseResolver<Object>) resolver;
        }
    }
}
