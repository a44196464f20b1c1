package im.dlg.runtime.platform;

import android.content.Context;

/**
 * Holds the application context for code that has no other way to reach it.
 */
public class AppContextProvider {

    private static volatile Context context;

    public static void setContext(Context value) {
        context = value;
    }

    public static Context getContext() {
        return context;
    }
}
