package im.dlg.sdk.core

import im.dlg.runtime.mvvm.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper
import java.util.concurrent.atomic.AtomicReference

/**
 * Works the same as ValueObservable, but each changed value is passed through com.a.a.c.a before
 * it is emitted.
 */
@Suppress("UNCHECKED_CAST")
internal class OptionalValueObservable<T>(private val value: Observable<out T>) : io.reactivex.Observable<com.a.a.b<T>>() {

    override fun subscribeActual(s: Observer<in com.a.a.b<T>>) {
        s.onSubscribe(OptionalValueObserver<T>(s, value as Observable<T>))
    }

    internal class OptionalValueObserver<T>(
        private val actual: Observer<in com.a.a.b<T>>,
        private val value: Observable<T>
    )
        : AtomicReference<Disposable>(), im.dlg.runtime.mvvm.Observer<T>, Disposable {

        companion object {
            private const val serialVersionUID = 1L
        }

        /**
         * Registration happens during construction, before actual.onSubscribe runs.
         */
        init {
            value.addObserver(this)
        }

        override fun onChanged(o: T, observable: Observable<T>) {
            actual.onNext(com.a.a.c.a(o))
        }

        /**
         * Disposal is the only end of this stream, because it never completes or errors.
         */
        override fun dispose() {
            value.removeObserver(this)
            DisposableHelper.dispose(this)
        }

        override fun isDisposed(): Boolean = get() === DisposableHelper.DISPOSED
    }
}
