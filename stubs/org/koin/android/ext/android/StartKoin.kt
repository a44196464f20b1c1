// Stand-in for Koin 1.x (org.koin:koin-android): startKoin on an Application.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.dsl.module.Module
import org.koin.standalone.StandAloneContext

/**
 * Takes no properties or logger and returns no context, unlike Koin 1.x.
 */
fun ComponentCallbacks.startKoin(androidContext: Context, modules: List<Module>) {
    StandAloneContext.declare(Context::class, true) { androidContext }
    if (androidContext is Application) {
        StandAloneContext.declare(Application::class, true) { androidContext }
    }
    for (module in modules) {
        module()
    }
}
