// Stand-in for Koin 1.x (org.koin:koin-core): the one container that startKoin fills and get/inject read.
package org.koin.standalone

import kotlin.reflect.KClass

object StandAloneContext {
    private class Definition(val single: Boolean, val create: () -> Any) {
        var instance: Any? = null
    }

    private val definitions = HashMap<KClass<*>, Definition>()

    @Synchronized
    fun declare(clazz: KClass<*>, single: Boolean, create: () -> Any) {
        // Redeclaring a type silently replaces it; Koin 1.x throws unless override is set.
        definitions[clazz] = Definition(single, create)
    }

    @Synchronized
    fun resolve(clazz: KClass<*>): Any {
        val definition = definitions[clazz] ?: throw IllegalStateException("No definition found for $clazz")
        if (!definition.single) {
            return definition.create()
        }
        return definition.instance ?: definition.create().also { definition.instance = it }
    }
}
