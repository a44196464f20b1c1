/*
 * Forwards each LogProvider call to android.util.Log: debug goes to Log.d, warn to Log.w and error
 * to Log.e, with tag and message passed unchanged.
 */
package im.dlg.runtime.platform;

import android.util.Log;

import im.dlg.runtime.LogProvider;

/**
 * Sends Logger2's lines to the Android log.
 */
public class AndroidLogProvider implements LogProvider {

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void debug(String tag, Throwable throwable) {
        // Calls that carry only a throwable pass an empty message so that Log's
        // message-and-throwable form can be used.
        Log.d(tag, "", throwable);
    }

    @Override
    public void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void warn(String tag, Throwable throwable) {
        // Log.w has a form that takes the throwable alone, so no empty message is needed here.
        Log.w(tag, throwable);
    }

    @Override
    public void error(String tag, Throwable throwable) {
        Log.e(tag, "", throwable);
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
