/*
 * Converts dp and sp to whole pixels using the system display metrics, and caches each density
 * factor after its first read. Also reports the screen size, and the navigation bar's presence and
 * height from Android framework resources looked up by name.
 */
package im.dlg.sdk.util;

import android.content.res.Resources;

import im.dlg.runtime.platform.AppContextProvider;

@Deprecated
public class DisplayUtils {
    /**
     * A value of 0 means not read yet. dpToPx fills it on first use, so getDensity returns 0 until
     * dpToPx has run.
     */
    private static float density = 0.0F;
    private static float scaledDensity;

    public static int dpToPx(float dp) {
        if (density == 0.0F) {
            density = Resources.getSystem().getDisplayMetrics().density;
        }

        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, so 26 px.
        return (int)(dp * density + 0.5F);
    }

    public static int spToPx(float sp) {
        if (scaledDensity == 0.0F) {
            scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        }

        return (int)(sp * scaledDensity + 0.5F);
    }

    public static int screenWidth() {
        // Resources.getSystem() supplies system-wide metrics, not those of any app or activity
        // configuration.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int navigationBarHeight() {
        if (hasNavigationBar()) {
            // getIdentifier returns 0 when the framework has no such dimen, and the method then
            // returns 0.
            int resourceId = AppContextProvider.getContext().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return AppContextProvider.getContext().getResources().getDimensionPixelSize(resourceId);
            }
        }

        return 0;
    }

    public static boolean hasNavigationBar() {
        Resources resources = AppContextProvider.getContext().getResources();
        // When the framework has no config_showNavigationBar boolean, the answer is false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {
            return false;
        }
    }

    public static float getDensity() {
        return density;
    }
}
