package im.dlg.sdk.util

import android.view.animation.Interpolator

/**
 * Repeating ramp shifted by a phase: input t gives the fractional part of (t - phase). Waves
 * built with phases 0, -2/n, -4/n ... are spread evenly over one animation cycle.
 */
class WaveInterpolator(private val phase: Float) : Interpolator {

    override fun getInterpolation(input: Float): Float {
        val value = input - phase
        return value - Math.floor(value.toDouble()).toFloat()
    }
}
