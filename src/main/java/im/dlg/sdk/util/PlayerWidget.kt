/*
 * Plays the audio attached to a message and, for voice messages, hosts a transcription view. bind
 * picks the file and starts its download through the messenger, and onFile keeps the local path
 * once the download reports it. On the first press the play button builds a MediaPlayer on that
 * path, and later presses pause and resume it. The transcription view asks for the file URL
 * through fetchUrl, which answers at once when the path is known or queues the request until
 * onFile delivers it. reset drops the player, the download and the path, so a different file
 * starts from scratch.
 */
package im.dlg.sdk.util

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.support.v4.util.Consumer
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import im.dlg.core.entity.FileLocation
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.AbsContent
import im.dlg.core.entity.content.AudioContent
import im.dlg.core.entity.content.FileRemoteSource
import im.dlg.core.entity.content.TextContent
import im.dlg.core.entity.content.VoiceContent
import im.dlg.core.viewmodel.DownloadCallback
import im.dlg.core.viewmodel.FileDownloadViewModel
import im.dlg.runtime.files.FileSystemReference
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.transcription.TranscriptionManager
import im.dlg.sdk.transcription.presentation.TranscriptionView
import java.io.File

/**
 * The player of an audio or voice message: a play/pause button with the duration, playing the file
 * once it is downloaded, and under a voice message (unless embedded in a reply or forward) the
 * transcription view, which gets the downloaded file's URL.
 */
class PlayerWidget(private val context: Context) {

    val view: LinearLayout = LinearLayout(context)

    /**
     * Created once, for the first voice content bound while not embedded, and kept across later
     * binds; reset only hides its transcription.
     */
    var transcription: TranscriptionView? = null
        private set

    private val playButton = ImageButton(context)
    private val durationText = TextView(context)
    private var embedded = false
    private var download: FileDownloadViewModel? = null
    private var location: FileLocation? = null
    private var path: String? = null
    /**
     * Callbacks from fetchUrl that arrived before the path was known; onFile replaces this list
     * rather than clearing it.
     */
    private var urlWaiters = ArrayList<Consumer<String>>()
    private var player: MediaPlayer? = null

    init {
        view.orientation = LinearLayout.VERTICAL
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        playButton.setImageResource(android.R.drawable.ic_media_play)
        playButton.setOnClickListener { togglePlayback() }
        row.addView(playButton)
        row.addView(durationText)
        view.addView(row)
    }

    fun setEmbedded(embedded: Boolean) {
        this.embedded = embedded
    }

    fun bindVoice(isSelected: Boolean, content: VoiceContent, message: Message) {
        bind(isSelected, content, message)
    }

    /**
     * Shows the audio of the content: an AudioContent (voice included) or the first media file of
     * a TextContent.
     */
    fun bind(isSelected: Boolean, content: AbsContent?, message: Message) {
        // A TextContent yields its first media with a fileLocation. Any other content, or an audio
        // source that is not a FileRemoteSource, gives null and leaves the widget with no file.
        val file: FileLocation? = when (content) {
            is AudioContent -> (content.source as? FileRemoteSource)?.fileReference
            is TextContent -> content.medias.firstOrNull { it?.fileLocation != null }?.fileLocation
            else -> null
        }
        durationText.text = if (content is AudioContent) formatDuration(content.duration) else ""
        // Only a changed file restarts the download, so binding the same file again keeps the
        // player, its position and the known path.
        if (file != location) {
            reset()
            location = file
            if (file != null) {
                download = DialogSDK.get().messenger.bindFile(file, true, object : DownloadCallback {
                    override fun onDownloaded(reference: FileSystemReference) {
                        onFile(reference.path)
                    }
                })
            }
        }
        if (content is VoiceContent && !embedded && transcription == null) {
            transcription = TranscriptionManager.createAudioTranscriptionView(context, DialogSDK.get().style.tintColor,
                    object : TranscriptionView.UrlService {
                        override fun fetchUrl(callback: Consumer<String>) {
                            val current = path
                            if (current != null) {
                                callback.accept(Uri.fromFile(File(current)).toString())
                            } else {
                                urlWaiters.add(callback)
                            }
                        }
                    })
            (transcription as? View)?.let { view.addView(it) }
        }
    }

    private fun onFile(path: String) {
        this.path = path
        // The queue is swapped for a fresh list before posting, so the posted delivery works on
        // its own snapshot. A later reset clearing urlWaiters does not drop callbacks that are
        // already due.
        val waiters = urlWaiters
        urlWaiters = ArrayList()
        val url = Uri.fromFile(File(path)).toString()
        // The callbacks run on the UI thread through the view's message queue, whichever thread
        // reported the download.
        view.post { waiters.forEach { it.accept(url) } }
    }

    private fun togglePlayback() {
        val current = player
        if (current != null) {
            // After playback completes, the player is kept but is not playing, so the next press
            // calls start and plays again from the beginning.
            if (current.isPlaying) {
                current.pause()
                playButton.setImageResource(android.R.drawable.ic_media_play)
            } else {
                current.start()
                playButton.setImageResource(android.R.drawable.ic_media_pause)
            }
            return
        }
        // Until the download has finished there is no path, and a press does nothing.
        val file = path ?: return
        val created = MediaPlayer()
        created.setDataSource(file)
        created.setOnCompletionListener {
            playButton.setImageResource(android.R.drawable.ic_media_play)
        }
        created.prepare()
        created.start()
        player = created
        playButton.setImageResource(android.R.drawable.ic_media_pause)
    }

    /**
     * Stops playback and lets go of the file, so the widget can show another one.
     */
    fun reset() {
        player?.release()
        player = null
        playButton.setImageResource(android.R.drawable.ic_media_play)
        download?.detach()
        download = null
        location = null
        path = null
        urlWaiters.clear()
        transcription?.hideTranscription()
    }

    fun release() {
        reset()
    }

    private fun formatDuration(durationMs: Int): String {
        // Counts whole seconds, truncated: 125000 ms gives 125 s and the text 2:05, while 999 ms
        // shows 0:00.
        val seconds = durationMs / 1000
        return String.format("%d:%02d", seconds / 60, seconds % 60)
    }
}
