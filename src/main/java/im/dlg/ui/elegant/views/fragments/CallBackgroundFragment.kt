/*
 * Gives the call screen a background built from the avatar image. The fragment reuses the parent's
 * view, attaches a postprocessor to the background avatar view and sets a gradient background. For
 * each avatar bitmap, the postprocessor makes a new bitmap sized to the screen, which is halved on
 * large screens. It crops the centre of the source to the screen's aspect ratio, renders it in
 * grayscale through two circle effects, and then draws the same gradient on top.
 */
package im.dlg.ui.elegant.views.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.request.BasePostprocessor
import im.dlg.sdk.controllers.calls.CallFragment
import im.dlg.sdk.util.getDrawableCompat
import im.dlg.ui.elegant.R
import io.bitmap.effects.Effect
import io.bitmap.effects.EffectRenderer
import kotlin.math.max
import kotlin.math.min

class CallBackgroundFragment : CallFragment() {
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View {
		// The cast requires the parent's root view to be a FrameLayout; any other type throws
		// ClassCastException.
		return (super.onCreateView(inflater, container, savedInstanceState) as FrameLayout).also {
			backgroundAvatarView.setPostprocessor(
				BackgroundPostprocessor(
					requireActivity()
				)
			)
			it.setBackgroundResource(R.drawable.background_gradient_call)
		}
	}

	private class BackgroundPostprocessor(private val context: Context) : BasePostprocessor() {
		override fun getName(): String = javaClass.name

		override fun process(
			sourceBitmap: Bitmap, bitmapFactory: PlatformBitmapFactory
		): CloseableReference<Bitmap> {
			val originalWidth = context.resources.displayMetrics.widthPixels
			val originalHeight = context.resources.displayMetrics.heightPixels
			// Short side over long side, so a 1080x1920 screen gives 0.5625.
			val ratio = min(originalWidth, originalHeight).toDouble() / max(
				originalWidth, originalHeight
			)
			// Large screens get a half-size background
			val (width, height) = if (max(originalWidth, originalHeight) > 1280) {
				// A 1080x1920 screen gives 540x960, but 720x1280 stays full size because 1280 is
				// not above the limit.
				originalWidth / 2 to originalHeight / 2
			} else {
				originalWidth to originalHeight
			}

			val destBitmap: CloseableReference<Bitmap> =
				bitmapFactory.createBitmap(width, height)

			try {
				val bmp = destBitmap.get()
				val widthDest = bmp.width
				val heightDest = bmp.height

				val dstRect = Rect(0, 0, widthDest, heightDest)

				// Crop the centre of the source to the screen's aspect ratio
				val srcRect = if (height > width) {
					// With a 1000x1000 source and ratio 0.5625, cropWidth is 562 and padding is
					// 219, so the rect spans x 219 to 781.
					val cropWidth = (sourceBitmap.width * ratio).toInt()
					val padding = (sourceBitmap.width - cropWidth) / 2
					Rect(padding, 0, (sourceBitmap.width + cropWidth) / 2, sourceBitmap.height)
				} else {
					val cropHeight = (sourceBitmap.height * ratio).toInt()
					val padding = (sourceBitmap.height - cropHeight) / 2
					Rect(
						0, padding, sourceBitmap.width, (sourceBitmap.height + cropHeight) / 2
					)
				}

				val paint = Paint()
				paint.isAntiAlias = true
				paint.isDither = true
				paint.isFilterBitmap = true

				val colorMatrix = ColorMatrix()
				// Zero saturation turns the drawn image grayscale.
				colorMatrix.setSaturation(0f)

				paint.colorFilter = ColorMatrixColorFilter(colorMatrix)

				val canvas = Canvas(bmp)

				EffectRenderer.render(
					sourceBitmap, srcRect, canvas, dstRect, paint, Effect.Builder(Effect.Shape.Circle).radius(2f)
						.build(), Effect.Builder(Effect.Shape.Circle).radius(2f).scale(0.75f).weight(1f).build()
				)

				val drawable = context.getDrawableCompat(R.drawable.background_gradient_call)
				drawable.setBounds(0, 0, width, height)

				// The gradient is drawn after the effect so that it overlays the rendered avatar.
				drawable.draw(canvas)

				// The clone is the caller's reference, and the finally block releases this
				// method's own reference.
				return CloseableReference.cloneOrNull(destBitmap)!!
			} finally {
				CloseableReference.closeSafely(destBitmap)
			}
		}
	}
}
