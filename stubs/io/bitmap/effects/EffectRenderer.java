// Stand-in for the bitmap effects library (io.bitmap.effects.EffectRenderer): draws a part of a bitmap onto a canvas
// through blur passes done with android.graphics, blending the passes by their weights.
package io.bitmap.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class EffectRenderer {

    private EffectRenderer() {
    }

    public static void render(Bitmap source, Rect sourceRect, Canvas canvas, Rect destRect, Paint paint, Effect... effects) {
        float totalWeight = 0f;
        for (Effect effect : effects) {
            int width = Math.max(1, Math.round(destRect.width() * effect.scale));
            int height = Math.max(1, Math.round(destRect.height() * effect.scale));
            Bitmap layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(layer).drawBitmap(source, sourceRect, new Rect(0, 0, width, height), paint);
            blur(layer, Math.round(effect.radius));

            // Drawing pass i at weight_i / (sum of weights so far) leaves the weighted mean of all passes.
            totalWeight += effect.weight;
            Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            layerPaint.setAlpha(Math.round(255 * effect.weight / totalWeight));
            canvas.drawBitmap(layer, null, destRect, layerPaint);
            layer.recycle();
        }
    }

    // Averages each pixel over the disc of the given radius around it (Shape.Circle), clamped at the edges.
    private static void blur(Bitmap bitmap, int radius) {
        if (radius <= 0) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] source = new int[width * height];
        int[] result = new int[width * height];
        bitmap.getPixels(source, 0, width, 0, 0, width, height);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        if (dx * dx + dy * dy > radius * radius) {
                            continue;
                        }
                        int sx = Math.min(width - 1, Math.max(0, x + dx));
                        int sy = Math.min(height - 1, Math.max(0, y + dy));
                        int pixel = source[sy * width + sx];
                        a += pixel >>> 24;
                        r += (pixel >> 16) & 0xff;
                        g += (pixel >> 8) & 0xff;
                        b += pixel & 0xff;
                        count++;
                    }
                }
                result[y * width + x] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        bitmap.setPixels(result, 0, width, 0, 0, width, height);
    }
}
