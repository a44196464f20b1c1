// Stand-in for com.optional.value.Option: an optional value, the same thing koptional's Optional is, so it hands on to it.
package com.optional.value

typealias Option<T> = com.gojuno.koptional.Optional<T>
