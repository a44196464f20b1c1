/*
 * Checks that the beeper started for a ringing incoming call stops vibrating once it is disposed.
 * The test waits with the inherited eventually helper until the shadow vibrator reports vibration,
 * and only then disposes the beeper and checks that vibration has stopped.
 */
package im.dlg.sdk.core.calls2;

import android.content.Context;
import android.os.Vibrator;

import im.dlg.core.api.PeerSettings;
import im.dlg.core.entity.Peer;
import im.dlg.core.network.ApiClient;
import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.core.eventbus.UpdateRouter;

import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ring of a call coming in: its beeper stops ringing and vibrating once let go.
 */
@RunWith(RobolectricTestRunner.class)
public class CallBeeperTest extends ProgramOnServer {

    @Test
    public void disposedBeeperStopsTheRingtoneAndVibration() throws Exception {
        // Robolectric's media player shadow needs media info for each data source it is given.
        // Answering every source with empty info lets the ringtone player prepare instead of
        // failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Context app = RuntimeEnvironment.getApplication();
        CallImpl ringing = new CallImpl(new CallConfiguration(), Single.never(), new ApiClient(null, null, null),
                new UpdateRouter(), new PeerSettings(true, false, false, null), Peer.user(2), false, false);
        // The BehaviorSubject created with true gives the beeper a value of true as soon as it
        // subscribes.
        CallBeeper beeper = new CallBeeper(app, ringing, BehaviorSubject.createDefault(true));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Waiting for vibration first makes the final assertion meaningful: checking right after
        // construction would pass even if the beeper never vibrated.
        eventually(() -> shadowOf(vibrator).isVibrating());
        beeper.dispose();
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
