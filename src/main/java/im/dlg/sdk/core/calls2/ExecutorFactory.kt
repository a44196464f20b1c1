/*
 * Creates a new single-thread executor per invocation, so its tasks run one at a time in order.
 */
package im.dlg.sdk.core.calls2

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object ExecutorFactory : () -> ExecutorService {

    override fun invoke(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }
}
