/*
 * Bridges a runtime mvvm Observable into an RxJava Observable that emits every change wrapped by
 * toOptional(). Subscribing builds an OptionalValueObserver, which registers itself with the
 * source in its constructor and is then handed to the downstream as its Disposable. Changes flow
 * from the source's onChanged straight to the downstream's onNext. Disposing removes the observer
 * from the source and marks its AtomicReference as disposed.
 */
package im.dlg.sdk.core

import im.dlg.runtime.mvvm.Observable
import com.gojuno.koptional.toOptional
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper
import java.util.concurrent.atomic.AtomicReference

/**
 * Works the same as ValueObservable, but each changed value is passed through toOptional() before
 * it is emitted.
 */
@Suppress("UNCHECKED_CAST")
internal class OptionalValueObservable<T>(private val value: Observable<out T>) : io.reactivex.Observable<com.gojuno.koptional.Optional<T & Any>>() {

    override fun subscribeActual(s: Observer<in com.gojuno.koptional.Optional<T & Any>>) {
        // The source is declared as Observable<out T>, so it is cast to Observable<T> before an
        // Observer<T> can be added to it.
        s.onSubscribe(OptionalValueObserver<T>(s, value as Observable<T>))
    }

    internal class OptionalValueObserver<T>(
        private val actual: Observer<in com.gojuno.koptional.Optional<T & Any>>,
        private val value: Observable<T>
    )
        : AtomicReference<Disposable>(), im.dlg.runtime.mvvm.Observer<T>, Disposable {

        companion object {
            private const val serialVersionUID = 1L
        }

        init {
            // Registration happens during construction, so the source is being observed before
            // onSubscribe reaches the downstream.
            value.addObserver(this)
        }

        override fun onChanged(o: T, observable: Observable<T>) {
            // toOptional() maps null to None and any other value to Some, so null source values
            // reach the Rx stream as None.
            actual.onNext(o.toOptional())
        }

        override fun dispose() {
            // Detaches from the source first, so no further onChanged calls reach the downstream,
            // then stores the DISPOSED marker that isDisposed checks.
            value.removeObserver(this)
            DisposableHelper.dispose(this)
        }

        override fun isDisposed(): Boolean = get() === DisposableHelper.DISPOSED
    }
}
