/*
 * Bridges a runtime mvvm Observable into an RxJava Observable that passes every changed value to
 * onNext unchanged. Subscribing builds a ValueObserver, which adds itself to the source in its
 * constructor before onSubscribe hands it to the downstream as its Disposable. Disposing removes
 * it from the source and marks its AtomicReference disposed.
 */
package im.dlg.sdk.core

import im.dlg.runtime.mvvm.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper
import java.util.concurrent.atomic.AtomicReference

@Suppress("UNCHECKED_CAST")
internal class ValueObservable<T>(private val value: Observable<out T>) : io.reactivex.Observable<T>() {

    override fun subscribeActual(s: Observer<in T>) {
        // The cast from Observable<out T> to Observable<T> lets an Observer<T> be added to the
        // source.
        s.onSubscribe(ValueObserver<T>(s, value as Observable<T>))
    }

    internal class ValueObserver<T>(
        private val actual: Observer<in T>,
        private val value: Observable<T>
    )
        : AtomicReference<Disposable>(), im.dlg.runtime.mvvm.Observer<T>, Disposable {

        companion object {
            private const val serialVersionUID = 1L
        }

        init {
            // Observation starts at construction, before the downstream has received this
            // Disposable.
            value.addObserver(this)
        }

        override fun onChanged(o: T, observable: Observable<T>) {
            actual.onNext(o)
        }

        override fun dispose() {
            // Removal comes first so the source stops calling onChanged, then the DISPOSED marker
            // is stored for isDisposed.
            value.removeObserver(this)
            DisposableHelper.dispose(this)
        }

        override fun isDisposed(): Boolean = get() === DisposableHelper.DISPOSED
    }
}
