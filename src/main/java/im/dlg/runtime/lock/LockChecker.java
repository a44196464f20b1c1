package im.dlg.runtime.lock;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import im.dlg.runtime.platform.AppContextProvider;

/**
 * Tells whether the phone has a secure screen lock (PIN, pattern or password), which Android
 * requires before a client certificate can be installed.
 */
public class LockChecker {

    public boolean isSecured() {
        KeyguardManager keyguard = (KeyguardManager) AppContextProvider.getContext()
                .getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            return keyguard.isDeviceSecure();
        }
        return keyguard.isKeyguardSecure();
    }
}
