/*
 * Draws an avatar shrunk into the centre of the view, with translucent circles around it that grow
 * in an endless animation. Changing the wave count or either size percent rebuilds the Wave array.
 * rebuildWaves stops the running animation first and restarts it only while the view is attached,
 * and attaching or detaching also starts or stops it. Each Wave is a Drawable whose radius is a
 * fraction of the view's smaller side. startWaves animates that fraction through
 * WaveRadiusProperty, and onDraw paints the waves first so the scaled avatar sits on top of them.
 */
package im.dlg.sdk.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.facebook.drawee.generic.GenericDraweeHierarchy
import im.dlg.sdk.R
import im.dlg.sdk.util.WaveInterpolator
import im.dlg.sdk.view.avatar.AvatarView

class AvatarRippleView : AvatarView {

    private var waves: Array<Wave> = emptyArray()
    private var animatorSet = AnimatorSet()
    private var isAttached: Boolean = false
    /**
     * A single property instance is shared by every animator, since the target Wave is passed to
     * it on each get and set.
     */
    private val radiusProperty: WaveRadiusProperty = WaveRadiusProperty(this, kotlin.Float::class.java, "radius")
    /**
     * Each setter rebuilds only when the value actually changes.
     */
    var numberOfWaves: Int = DEFAULT_NUMBER_OF_WAVES
        set(numberOfWaves) {
            if (numberOfWaves != field) {
                field = numberOfWaves
                rebuildWaves()
            }
        }
    var avatarSizePercent: Float = DEFAULT_AVATAR_SIZE_PERCENT
        set(avatarSizePercent) {
            if (avatarSizePercent != field) {
                field = avatarSizePercent
                rebuildWaves()
            }
        }
    var rippleSizePercent: Float = DEFAULT_RIPPLE_SIZE_PERCENT
        set(rippleSizePercent) {
            if (rippleSizePercent != field) {
                field = rippleSizePercent
                rebuildWaves()
            }
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, hierarchy: GenericDraweeHierarchy) : super(context, hierarchy)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    /**
     * When an attribute equals its default, the setter does nothing, so the explicit rebuildWaves
     * call below makes sure the waves exist; isAttached is still false here, so no animation
     * starts.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AvatarRippleView, defStyle, 0)
        avatarSizePercent = a.getFloat(R.styleable.AvatarRippleView_avatarSizePercent, DEFAULT_AVATAR_SIZE_PERCENT)
        rippleSizePercent = a.getFloat(R.styleable.AvatarRippleView_rippleSizePercent, DEFAULT_RIPPLE_SIZE_PERCENT)
        numberOfWaves = a.getInteger(R.styleable.AvatarRippleView_numberOfWaves, DEFAULT_NUMBER_OF_WAVES)

        rebuildWaves()
        a.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startWaves()
        isAttached = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopWaves()
        isAttached = false
    }

    override fun onDraw(canvas: Canvas) {

        for (wave in waves) {
            wave.draw(canvas)
        }
        // With width 200 and avatarSizePercent 0.5 the canvas moves by 50 and is then scaled by
        // 0.5, so the avatar fills the middle 100 px.
        val translationX = (width * (1 - avatarSizePercent)) / 2
        val translationY = (height * (1 - avatarSizePercent)) / 2
        canvas.save()
        canvas.translate(translationX, translationY.toFloat())
        canvas.scale(avatarSizePercent, avatarSizePercent)
        super.onDraw(canvas)
        canvas.restore()
    }

    private fun startWaves() {
        if (waves.size == 0)
            return
        // With the defaults, factor = 0.94 / 0.8 = 1.175, so the first wave animates from a radius
        // fraction of 0.26 to about 0.3055.
        val factor = MAX_RADIUS_FACTOR / rippleSizePercent
        val animators = Array(waves.size) {
            ObjectAnimator.ofFloat(waves[it], radiusProperty, waves[it].getRadius() * factor)
        }
        for (index in 0 until waves.size) {
            // Each animator gets a different interpolator argument: for three waves these are 0,
            // about -0.667 and about -1.333.
            animators[index].interpolator = WaveInterpolator(index * -2.0f / waves.size)
            animators[index].repeatCount = ObjectAnimator.INFINITE
            animators[index].duration = ANIMATION_DURATION
        }

        // A new set is created on each start, and stopWaves cancels whichever set is current.
        animatorSet = AnimatorSet()
        animatorSet.playTogether(*animators)
        animatorSet.start()
    }

    private fun stopWaves() {
        animatorSet.cancel()
    }


    private fun rebuildWaves() {
        if (isAttached) {
            stopWaves()
        }

        if (numberOfWaves > 0) {
            // Radii are fractions of the smaller side. The defaults give a minimum of 0.26, a
            // maximum of 0.41 and a step of 0.05, so the three radii are 0.26, 0.31 and 0.36; the
            // last wave stays one step below the maximum.
            val minWaveRadius = (avatarSizePercent + 0.02f) / 2
            val maxWaveRadius = (rippleSizePercent + 0.02f) / 2
            val waveRadiusStep = (maxWaveRadius - minWaveRadius) / numberOfWaves
            // Integer division gives (90 - 40) / 3 = 16, and every wave is given alpha MIN_ALPHA +
            // alphaStep, which is 56 for three waves.
            val alphaStep = (MAX_ALPHA - MIN_ALPHA) / numberOfWaves

            waves = Array(numberOfWaves) {
                Wave(minWaveRadius + it * waveRadiusStep,
                        Color.argb(MIN_ALPHA + alphaStep,
                                Color.WHITE.and(0x00FF0000).shr(16),
                                Color.WHITE.and(0x0000FF00).shr(8),
                                Color.WHITE.and(0x000000FF)))
            }
        } else {
            waves = emptyArray()
        }

        // startWaves also returns early on an empty array, so a count of zero leaves everything
        // stopped.
        if (isAttached && numberOfWaves > 0) {
            startWaves()
        }
    }

    inner class Wave internal constructor(radius: Float, argb: Int) : Drawable() {
        private val paint: Paint
        private var radius: Float
        fun getRadius(): Float {
            return radius
        }

        fun setRadius(radius: Float) {
            this.radius = radius
        }

        init {
            this.radius = radius
            paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = argb
        }

        override fun draw(canvas: Canvas) {
            // On a 200x160 canvas a radius of 0.26 draws a circle of 41.6 px centred at (100, 80).
            canvas.drawCircle(canvas.width / 2f, canvas.height / 2f, Math.min(canvas.width, canvas.height) * radius, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter) {
            paint.colorFilter = colorFilter
        }

        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }
    }

    companion object {
        private const val DEFAULT_AVATAR_SIZE_PERCENT = 0.5f
        private const val DEFAULT_RIPPLE_SIZE_PERCENT = 0.8f
        private const val DEFAULT_NUMBER_OF_WAVES = 3
        private const val MAX_RADIUS_FACTOR = 0.94f
        private const val MIN_ALPHA = 0x28
        private const val MAX_ALPHA = 0x5A
        private const val ANIMATION_DURATION = 1900L
    }
}
