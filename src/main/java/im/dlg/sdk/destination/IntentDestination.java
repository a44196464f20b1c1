/*
 * Destination wrapping one Android Intent, set at construction and read only through getIntent;
 * null is accepted.
 */
package im.dlg.sdk.destination;

import android.content.Intent;

public class IntentDestination  extends Destination{

    public IntentDestination(Intent intent) {
        this.intent = intent;
    }

    private Intent intent;

    public Intent getIntent() {
        return intent;
    }
}
