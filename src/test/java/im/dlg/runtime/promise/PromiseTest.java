/*
 * Checks the error path of Promise: an error skips map and flatMap and reaches failure, and cancel
 * runs onCancel, fails the promise with a CancellationException, and ignores a resolve that comes
 * afterwards.
 */
package im.dlg.runtime.promise;

import org.junit.Test;

import java.util.concurrent.CancellationException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PromiseTest {

    @Test
    public void errorSkipsMapAndReachesFailure() {
        Exception[] failed = new Exception[1];
        Object[] mapped = new Object[1];
        Exception boom = new Exception("boom");
        new Promise<Integer>(r -> r.error(boom))
                .map(v -> mapped[0] = v)
                .flatMap(v -> Promise.success(v))
                .failure(e -> failed[0] = e);
        assertEquals(boom, failed[0]);
        // The map function never ran, so it left nothing behind.
        assertNull(mapped[0]);
    }

    @Test
    public void cancelCallsOnCancelAndFailsThePromise() {
        boolean[] cancelled = new boolean[1];
        Exception[] failed = new Exception[1];
        PromiseResolver<String>[] later = new PromiseResolver[1];
        Promise<String> p = new Promise<String>(r -> later[0] = r) {
            @Override
            protected void onCancel() {
                cancelled[0] = true;
            }
        };
        p.failure(e -> failed[0] = e);
        p.cancel();
        // Resolving after cancel changes nothing: failed still holds the cancellation.
        later[0].resolve("too late");
        assertTrue(cancelled[0]);
        assertTrue(failed[0] instanceof CancellationException);
    }
}
