// Stand-in for koptional's rxjava2 extensions (com.gojuno:koptional-rxjava2-extensions): filterSome.
package com.gojuno.koptional.rxjava2

import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Maybe
import io.reactivex.Observable

fun <T : Any> Observable<out Optional<T>>.filterSome(): Observable<T> =
    filter { it is Some }.map { (it as Some<T>).value }

fun <T : Any> Maybe<out Optional<T>>.filterSome(): Maybe<T> =
    filter { it is Some }.map { (it as Some<T>).value }
