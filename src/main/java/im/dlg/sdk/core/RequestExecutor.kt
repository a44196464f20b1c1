/*
 * Adapts runtime Promises, ApiClient RPC requests and mvvm Observables to RxJava Single,
 * Completable, Maybe and Observable types through extension functions. Single.create,
 * Completable.create, Maybe.create and Observable.create run their lambda once per subscription,
 * so each subscriber attaches its own then and failure callbacks to the same Promise. The
 * RequestExecutor object forwards to these extensions under callable names.
 */
package im.dlg.sdk.core

import im.dlg.runtime.function.ResultCallback
import im.dlg.runtime.promise.Promise as ValueSource
import im.dlg.core.network.ApiClient
import im.dlg.core.network.parser.RpcRequest
import im.dlg.core.network.parser.RpcResponse
import im.dlg.runtime.Logger2
import im.dlg.runtime.mvvm.Observable
import im.dlg.runtime.promise.Promise
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * The resolved value goes to onSuccess and the failure to onError.
 */
fun <T> Promise<T>.toSingle(): Single<T> {
    return Single.create<T> { subscriber ->
        this.then {
            subscriber.onSuccess(it)
        }.failure {
            subscriber.onError(it)
        }
    }
}

/**
 * The resolved value is dropped, and only completion or the error is signalled.
 */
fun <T> Promise<T>.toCompletable(): Completable {
    return Completable.create { subscriber ->
        this.then {
            subscriber.onComplete()
        }.failure {
            subscriber.onError(it)
        }
    }
}

/**
 * Failures are logged and turned into an empty completion, so a Maybe built here never signals
 * onError.
 */
fun <T> Promise<T>.toMaybe(): Maybe<T> {
    return Maybe.create<T> { subscriber ->
        this.then {
            subscriber.onSuccess(it)
        }.failure {
            Logger2.error("Promise", it)
            subscriber.onComplete()
        }
    }
}

/**
 * Emits the value with onNext or the exception with onError. No onComplete follows the value.
 */
fun <T> ValueSource<T>.toObservable(): io.reactivex.Observable<T> {
    return io.reactivex.Observable.create<T> { subscriber ->
        this.then(object : ResultCallback<T> {

            override fun onSuccess(value: T) = subscriber.onNext(value)

            override fun onError(e: Exception) = subscriber.onError(e)

        })
    }
}

/**
 * Default timeout is 2 * 60 * 1000 = 120000 milliseconds, two minutes, passed to RpcSingle as its
 * timeout in milliseconds.
 */
fun <T1 : RpcResponse> ApiClient.requestSingle(request: RpcRequest<T1>, timeout: Long = 2 * 60 * 1000): Single<T1> {
    return RpcSingle(this, request, timeout)
}

fun <T1 : RpcResponse> ApiClient.requestMaybe(request: RpcRequest<T1>, timeout: Long = 2 * 60 * 1000): Maybe<T1> {
    return ApiRequestObservable(this, request, timeout)
}

/**
 * times counts every try, including the first. With times = 3, errors one and two are each retried
 * after delay milliseconds, and the third error is passed on.
 */
fun <T> Single<T>.retryWithDelay(times: Int, delay: Long): Single<T> {
    return retryWhen(Retryable(times, delay))
}

fun <T> Observable<T>.toValueObservable(): io.reactivex.Observable<T> {
    return ValueObservable(this)
}

fun <T> Observable<T>.toOptionalValueObservable(): io.reactivex.Observable<com.gojuno.koptional.Optional<T & Any>> {
    return OptionalValueObservable(this)
}

/**
 * The helpers above under the names callers use: RequestExecutor.execute / request / toSingle /
 * toCompletable / toObservable.
 */
object RequestExecutor {
    /**
     * execute and request both delegate to requestSingle with the same two-minute default timeout.
     */
    fun <T1 : RpcResponse> execute(api: ApiClient, request: RpcRequest<T1>, timeout: Long = 2 * 60 * 1000): Single<T1> = api.requestSingle(request, timeout)

    fun <T1 : RpcResponse> request(api: ApiClient, request: RpcRequest<T1>, timeout: Long = 2 * 60 * 1000): Single<T1> = api.requestSingle(request, timeout)

    fun <T> toSingle(promise: Promise<T>): Single<T> = promise.toSingle()

    fun <T> toCompletable(promise: Promise<T>): Completable = promise.toCompletable()

    fun <T> toObservable(value: Observable<T>): io.reactivex.Observable<T> = value.toValueObservable()
}
