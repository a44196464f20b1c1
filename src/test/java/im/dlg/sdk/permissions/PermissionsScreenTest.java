/*
 * Reproduces a screen rotation during a permission request. The contacts row is clicked and the
 * activity is recreated. The grant is then delivered to the new activity instance, which must show
 * that row's granted title.
 */
package im.dlg.sdk.permissions;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The permissions screen turned while the system asks for a permission. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsScreenTest extends ProgramOnServer {

    @Test
    public void aGrantDeliveredAfterRotationMarksTheAskedRow() {
        ActivityController<PermissionsActivity> screen = Robolectric.buildActivity(PermissionsActivity.class).setup();
        ((RecyclerView) screen.get().findViewById(R.id.list_permissions)).getChildAt(1).performClick(); // contacts
        // The request is captured before recreate so that its code and permissions can be replayed
        // on the new instance.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        screen.recreate();
        // Idling the main looper lets the recreated activity finish laying out its list before the
        // result arrives.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Granting the permission in the shadow application makes later permission checks agree
        // with the granted result passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView rows = screen.get().findViewById(R.id.list_permissions);
        assertEquals(screen.get().getString(R.string.permissions_access_title_granted_contacts),
                ((TextView) rows.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }
}
