// Stand-in for Koin 1.x (org.koin:koin-core): the module DSL (single, factory, get).
package org.koin.dsl.context

import org.koin.standalone.StandAloneContext

class ModuleDefinition {
    inline fun <reified T : Any> single(noinline definition: () -> T) {
        StandAloneContext.declare(T::class, true, definition)
    }

    inline fun <reified T : Any> factory(noinline definition: () -> T) {
        StandAloneContext.declare(T::class, false, definition)
    }

    inline fun <reified T : Any> get(): T = StandAloneContext.resolve(T::class) as T
}
