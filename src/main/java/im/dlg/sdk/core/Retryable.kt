/*
 * Serves as the retryWhen handler. Each upstream error increments attempts. While the count stays
 * below maxAttempts, a timer of delay milliseconds triggers a resubscription. Otherwise the error
 * is re-emitted and retrying stops.
 */
package im.dlg.sdk.core

import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

internal class Retryable(private val maxAttempts: Int, private val delay: Long) : Function<Flowable<out Throwable>, Publisher<*>> {

    /**
     * Kept in the instance, so every subscription that shares this handler also shares the count.
     */
    private var attempts: Int = 0

    @Throws(Exception::class)
    override fun apply(t: Flowable<out Throwable>): Publisher<*> = t.flatMap<Any> { th ->
        if (++attempts < maxAttempts) {
            return@flatMap Flowable.timer(delay, TimeUnit.MILLISECONDS)
        }

        Flowable.error<Any>(th)
    }
}
