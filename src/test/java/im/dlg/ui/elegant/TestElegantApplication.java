package im.dlg.ui.elegant;

import android.support.v4.content.LocalBroadcastManager;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

/**
 * The program's own Application for Robolectric, the host here: the JVM has no native library
 * folder for Fresco's loader, so the loader runs in its test mode before the start. Each test
 * starts a new Application in the one JVM, while LocalBroadcastManager keeps a single instance:
 * each start gets a new one, so the receivers it registers (keep-alive, push) are its own and the
 * earlier starts' receivers do not each schedule keep-alive work again.
 */
public class TestElegantApplication extends ElegantApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
