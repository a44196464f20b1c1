/*
 * Destination meant to carry a Fragment; it passes a null Intent to its parent, so getIntent
 * returns null.
 */
package im.dlg.sdk.destination;

import android.support.v4.app.Fragment;

public class FragmentDestination extends IntentDestination {

    public FragmentDestination() {
        super(null);
    }

    Fragment fragment;

    public Fragment getFragment() {
        return fragment;
    }
}
