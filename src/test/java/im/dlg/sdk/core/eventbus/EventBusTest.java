/*
 * Checks the order of RPCs the event bus sends, using a fake ApiClient that records every request
 * and callback instead of sending them. A join is requested and data is queued before the join is
 * answered, so only the join may go out at first. After the test answers the join through its
 * recorded callback, it waits for a data request followed by a second join.
 */
package im.dlg.sdk.core.eventbus;

import android.os.Handler;

import im.dlg.core.network.ApiClient;
import im.dlg.core.network.RpcCallback;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.network.parser.RpcResponse;
import im.dlg.core.rpc.JoinBusRequest;
import im.dlg.core.rpc.JoinBusResponse;
import im.dlg.core.rpc.SendDataRequest;
import im.dlg.runtime.bser.BserWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The event bus sends its data only once the server has let it join, and keeps it joined by joining again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusTest {

    @Test
    public void dataWaitsForTheJoinAndTheBusJoinsAgainToStay() throws Exception {
        List<RpcRequest<?>> sent = new CopyOnWriteArrayList<>();
        List<RpcCallback<?>> answers = new CopyOnWriteArrayList<>();
        ApiClient api = new ApiClient(null, null, null) {
            @Override
            public <T extends RpcResponse> long execute(RpcRequest<T> request, RpcCallback<T> callback, long timeoutMs) {
                sent.add(request);
                answers.add(callback);
                // Returning the running count gives each request a distinct nonzero id.
                return sent.size();
            }
        };
        EventBus bus = new EventBus(api, new UpdateRouter());
        bus.joinBus("bus-1", () -> Unit.INSTANCE, 400L);
        bus.sendData(Collections.singletonList(2L), new byte[]{1});
        // The bus's private handler is read by reflection so that a marker task can be posted
        // behind the work the bus has already queued. When the marker runs, that earlier work has
        // run too, so the size check below sees its effect.
        java.lang.reflect.Field field = EventBus.class.getDeclaredField("handler");
        field.setAccessible(true);
        CountDownLatch ran = new CountDownLatch(1);
        ((Handler) field.get(bus)).post(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals(1, sent.size());

        BserWriter fields = new BserWriter();
        // Field 1 set to 7 is encoded in BSER and parsed into the join response handed to the
        // first recorded callback.
        fields.writeLong(1, 7L);
        ((RpcCallback<JoinBusResponse>) answers.get(0)).onResponse(JoinBusResponse.parse(fields.toByteArray()));
        // Polls up to 50 times at 100 ms each, about five seconds, until the data send and the
        // second join have been recorded.
        for (int i = 0; i < 50 && sent.size() < 3; i++) {
            Thread.sleep(100);
        }
        assertTrue(sent.get(1) instanceof SendDataRequest);
        assertTrue(sent.get(2) instanceof JoinBusRequest);
        bus.close();
    }
}
