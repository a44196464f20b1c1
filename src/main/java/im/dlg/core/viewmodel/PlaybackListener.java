package im.dlg.core.viewmodel;

/**
 * Hears the playback of a media message.
 */
public interface PlaybackListener {

    void onStart();

    void onProgress(float progress);

    void onComplete();
}
