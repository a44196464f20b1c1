/*
 * Checks that an actor created through ActorSystem handles 200 sent messages one at a time and in
 * send order, then answers an ask. Recorder stores each message, tracks how many onReceive calls
 * are running at once, and counts down the latch the test waits on; its ask answer includes how
 * many messages it has seen.
 */
package im.dlg.runtime.actors;

import im.dlg.runtime.promise.Promise;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActorSystemTest {

    static class Recorder extends Actor {
        final List<Integer> seen = new ArrayList<>();
        final CountDownLatch done;
        /**
         * Incremented on entry and decremented on exit, so a value above 1 means two onReceive
         * calls overlapped.
         */
        int running;
        boolean overlapped;

        Recorder(CountDownLatch done) {
            this.done = done;
        }

        @Override
        public void onReceive(Object message) {
            if (++running > 1) {
                overlapped = true;
            }
            seen.add((Integer) message);
            running--;
            done.countDown();
        }

        @Override
        public Promise onAsk(Object message) {
            return Promise.success("answer " + message + " after " + seen.size());
        }
    }

    @Test
    public void messagesAreHandledOneAtATimeInOrderAndAskResolves() throws Exception {
        CountDownLatch done = new CountDownLatch(200);
        // The system builds the actor through the factory, so the one-element array captures the
        // instance for later inspection.
        Recorder[] actor = new Recorder[1];
        ActorRef ref = ActorSystem.system().actorOf("test/recorder", () -> actor[0] = new Recorder(done));
        for (int i = 0; i < 200; i++) {
            ref.send(i);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 200; i++) {
            assertEquals(i, (int) actor[0].seen.get(i));
        }
        assertEquals(false, actor[0].overlapped);

        CountDownLatch asked = new CountDownLatch(1);
        String[] answer = new String[1];
        // The ask goes out after all 200 messages were handled, so the answer must report 200.
        ref.<String>ask("q").then(a -> {
            answer[0] = a;
            asked.countDown();
        });
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        assertEquals("answer q after 200", answer[0]);
    }
}
