/*
 * Tints drawables through DrawableCompat with a colour and an optional PorterDuff blend mode. Also
 * tints every icon in a Menu by sending each item's icon through the same routine.
 */
package im.dlg.sdk.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;
import android.view.MenuItem;

public class DrawableUtils {
    public static Drawable tint(Drawable drawable, int color) {
        // Passing a null mode leaves the drawable's tint mode at its default.
        return tintWithMode(drawable, color, null);
    }

    public static Drawable tintWithMode(Drawable drawable, int color, PorterDuff.Mode tintMode) {
        // The tint is set on the wrapper that wrap returns, so callers should use the returned
        // drawable.
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        if (tintMode != null) {
            DrawableCompat.setTintMode(wrapDrawable, tintMode);
        }
        // mutate gives the wrapper its own state, so the tint does not spread to other drawables
        // that share the same constant state.
        wrapDrawable.mutate();
        DrawableCompat.setTint(wrapDrawable, color);
        return wrapDrawable;
    }

    public static void tintMenu(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            tintMenuItem(color, menu.getItem(i));
        }
    }

    private static void tintMenuItem(int color, MenuItem item) {
        Drawable drawable = item.getIcon();
        // Items without an icon are skipped.
        if (drawable != null) {
            DrawableUtils.tint(drawable, color);
            item.setIcon(drawable);
        }
    }
}
