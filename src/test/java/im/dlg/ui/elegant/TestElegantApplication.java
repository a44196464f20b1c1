package im.dlg.ui.elegant;

import com.facebook.soloader.SoLoader;

/**
 * The program's own Application for Robolectric, the host here: the JVM has no native library
 * folder for Fresco's loader, so the loader runs in its test mode before the start.
 */
public class TestElegantApplication extends ElegantApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
