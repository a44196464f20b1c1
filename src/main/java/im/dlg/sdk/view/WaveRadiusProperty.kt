/*
 * Exposes a Wave's radius through android.util.Property so that ObjectAnimator can drive it. Each
 * set writes the new radius and posts an invalidate on the owning AvatarRippleView so that it
 * redraws.
 */
package im.dlg.sdk.view

import android.util.Property

class WaveRadiusProperty(private val avatarRippleView: AvatarRippleView, type: Class<Float>, name: String) : Property<AvatarRippleView.Wave, Float>(type, name) {

    override fun get(wave: AvatarRippleView.Wave): Float {
        return getWaveRadius(wave)
    }

    override fun set(wave: AvatarRippleView.Wave, value: Float) {
        setWaveRadius(wave, value)
    }

    fun getWaveRadius(wave: AvatarRippleView.Wave): Float {
        return wave.getRadius()
    }

    fun setWaveRadius(wave: AvatarRippleView.Wave, radius: Float) {
        wave.setRadius(radius)
        avatarRippleView.postInvalidate()
    }
}
