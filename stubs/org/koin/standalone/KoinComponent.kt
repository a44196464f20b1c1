// Stand-in for Koin 1.x (org.koin:koin-core): KoinComponent with get and inject.
package org.koin.standalone

interface KoinComponent

inline fun <reified T : Any> KoinComponent.get(): T = StandAloneContext.resolve(T::class) as T

inline fun <reified T : Any> KoinComponent.inject(): Lazy<T> = lazy { get<T>() }
