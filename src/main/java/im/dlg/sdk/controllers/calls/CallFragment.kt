/*
 * Runs the call screen: it finds the call presenter, shows the peer's avatar and name, and wires
 * the answer, decline, end, audio, hold, chat, video and screen-share buttons to the presenter.
 * onCreate looks up the presenter from saved state or the fragment arguments. onCreateView then
 * inflates the layout, assigns every view field, sets listeners and attaches itself as the
 * presenter's CallView. The presenter pushes state back through the overridden CallView methods
 * until onDestroyView detaches it. Microphone, camera and screen-capture grants come back through
 * onRequestPermissionsResult and onActivityResult, keyed by the companion's request codes.
 */
package im.dlg.sdk.controllers.calls

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import im.dlg.core.entity.PeerType
import im.dlg.runtime.Logger2
import im.dlg.sdk.R
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.core.calls2.VideoTrackRenderer
import im.dlg.sdk.core.modules.calls.callModule
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.PermissionUtils
import im.dlg.sdk.view.AvatarRippleView
import im.dlg.sdk.view.avatar.CallBackgroundAvatarView

/**
 * Displays peer's avatar, name and call status.
 * Displays available actions: mute, hold, speaker, end call and go to chat.
 */
open class CallFragment : Fragment(), CallPresenter.CallView {

    /**
     * Presenter that drives this screen. It is set in onCreate, and every listener and lifecycle
     * callback below reads it, so it must be assigned before onCreateView runs.
     */
    protected lateinit var call: CallPresenter

    protected lateinit var labelHint: TextView
    protected lateinit var avatarView: AvatarRippleView
    protected lateinit var backgroundAvatarView: CallBackgroundAvatarView
    protected lateinit var videoConferenceDrawer: CallVideoTracksDrawer
    protected lateinit var nameTV: TextView
    protected lateinit var statusTV: TextView
    protected lateinit var buttonsContainer: ViewGroup
    protected lateinit var viewGroupOngoingCall: ViewGroup
    protected lateinit var viewGroupIncomingCall: ViewGroup
    protected lateinit var viewGroupBusy: ViewGroup

    /**
     * Emoji fingerprint dialog while it is open, otherwise null. showEmoji checks it so a second
     * dialog is not stacked, and showDialog clears it.
     */
    private var fingerprintDialog: AlertDialog? = null

    protected lateinit var buttonBluetooth: View

    protected lateinit var buttonBluetoothContainer: View

    protected lateinit var buttonSpeaker: View

    protected lateinit var buttonSpeakerContainer: View

    protected lateinit var buttonMute: View

    protected lateinit var buttonMuteContainer: View

    protected lateinit var buttonHold: View

    protected lateinit var buttonHoldContainer: View

    protected lateinit var buttonChat: View

    protected lateinit var buttonChatContainer: View

    protected lateinit var buttonVideo: View

    protected lateinit var buttonVideoContainer: View

    protected lateinit var buttonCameraOrientation: View

    protected lateinit var buttonCameraOrientationContainer: View

    protected lateinit var buttonScreenSharing: View

    protected lateinit var buttonScreenSharingContainer: View

    /*-[ Lifecycle ]---------------------------------------------------------------------------*/

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the arguments, so a recreated fragment resolves the presenter from
        // what onSaveInstanceState wrote into the bundle.
        val call = if (savedInstanceState != null) {
            Messengers.messenger().callModule.findPresenterFromBundle(savedInstanceState)
        } else {
            arguments?.let { Messengers.messenger().callModule.findPresenterFromBundle(it) }
        }

        // Without a presenter the screen cannot work, so the hosting activity is closed instead of
        // showing an empty call.
        if (call != null) {
            this.call = call
        } else {
            Logger2.log("CallPresenterFragment", "call == null")
            activity?.finish()
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the presenter write itself into outState; onCreate passes that bundle back to
        // findPresenterFromBundle when the fragment is recreated.
        call.saveToBundle(outState)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_call, container, false) as ViewGroup
        backgroundAvatarView = root.findViewById(R.id.background)

        labelHint = root.findViewById(R.id.label_hint)
        // Tapping the hint label opens the emoji dialog only when the call kind has emoji security
        // enabled and the peer is private; group and SIP calls get no listener.
        if (call.callKind.emojiSecurityEnabled) {
            if (call.peer.peerType === PeerType.PRIVATE) {
                labelHint.setOnClickListener { showEmoji(labelHint.text?.toString()) }
            }
        }

        avatarView = root.findViewById(R.id.avatar)
        avatarView.init(resources.getDimensionPixelSize(R.dimen.call_avatar_view_size), 50f)

        // wavesEnabled lives in the companion, so it applies to every instance; when it is false
        // the ripple waves are turned off by setting their count to zero.
        if (!wavesEnabled) {
            avatarView.numberOfWaves = 0
        }

        nameTV = root.findViewById(R.id.name)
        statusTV = root.findViewById(R.id.status)

        // Avatars bind by peer type: private peers come from the users store and groups from the
        // groups store. A SIP peer only gets a "#" placeholder on the small avatar, and its
        // background avatar stays unbound.
        if (call.peer.peerType === PeerType.PRIVATE) {
            val contactMapper = Messengers.users()
            val contact = contactMapper.get(call.peer.peerId)
            avatarView.bind(contact)
            backgroundAvatarView.bind(contact)
        } else if (call.peer.peerType === PeerType.GROUP) {
            val groupMapper = Messengers.groups()
            val group = groupMapper.get(call.peer.peerId)
            avatarView.bind(group)
            backgroundAvatarView.bind(group)
        } else if (call.peer.peerType === PeerType.SIP) {
            avatarView.setPlaceholder("#")
        }
        nameTV.setSelected(true)
        videoConferenceDrawer = root.findViewById(R.id.call_video_conference_drawer)

        // The microphone permission is requested each time the view is built without it; a denial
        // is handled in onRequestPermissionsResult, which ends the call.
        if (!PermissionUtils.hasRecordAudioPermission(activity)) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO)
        }

        // Tapping the video area toggles the control buttons only for video-enabled call kinds.
        if (call.callKind.video.enabled) {
            videoConferenceDrawer.setOnClickListener { _ -> call.toggleControlButtons() }
        }

        buttonsContainer = root.findViewById(R.id.call_buttons_fragment)

        viewGroupBusy = root.findViewById(R.id.linear_layout_call_busy)
        viewGroupIncomingCall = root.findViewById(R.id.linear_layout_incoming_call)
        viewGroupOngoingCall = root.findViewById(R.id.linear_layout_ongoing_call)


        buttonBluetooth = root.findViewById(R.id.button_bluetooth)
        buttonBluetoothContainer = root.findViewById(R.id.button_bluetooth_container)
        buttonBluetooth.setOnClickListener { _ -> call.onBluetoothClicked() }

        buttonSpeaker = root.findViewById(R.id.button_speaker)
        buttonSpeakerContainer = root.findViewById(R.id.button_speaker_container)
        buttonSpeaker.setOnClickListener { _ -> call.onSpeakerClicked() }

        buttonMute = root.findViewById(R.id.button_mute)
        buttonMuteContainer = root.findViewById(R.id.button_mute_container)
        buttonMute.setOnClickListener { _ -> call.onMuteClicked() }

        buttonHold = root.findViewById(R.id.button_hold)
        buttonHoldContainer = root.findViewById(R.id.button_hold_container)
        buttonHold.setOnClickListener { _ -> call.onHoldClicked() }

        // Hold is offered only when the call kind allows it; GONE removes the button's slot from
        // the row.
        if (call.callKind.holdingEnabled) {
            buttonHoldContainer.visibility = ViewGroup.VISIBLE
        } else {
            buttonHoldContainer.visibility = ViewGroup.GONE
        }

        buttonChat = root.findViewById(R.id.button_chat)
        buttonChatContainer = root.findViewById(R.id.button_chat_container)
        buttonChat.setOnClickListener { _ -> openChat() }

        buttonVideo = root.findViewById(R.id.button_video)
        buttonVideoContainer = root.findViewById(R.id.button_video_container)
        buttonCameraOrientation = root.findViewById(R.id.button_switch_camera)
        buttonCameraOrientationContainer = root.findViewById(R.id.button_switch_camera_container)

        buttonScreenSharing = root.findViewById(R.id.button_screen_share)
        buttonScreenSharingContainer = root.findViewById(R.id.button_screen_share_container)

        root.findViewById<View>(R.id.button_answer).setOnClickListener { _ -> call.onAnswerClicked() }
        root.findViewById<View>(R.id.button_reject).setOnClickListener { _ -> call.onDeclineClicked() }
        root.findViewById<View>(R.id.button_end_call).setOnClickListener { _ -> call.onEndClicked() }
        // The busy-screen end button ends the call, fades the busy group out over 500 ms and then
        // hides the whole button container. INVISIBLE keeps the container's layout space.
        root.findViewById<View>(R.id.button_end_call_busy).setOnClickListener { _ ->
            call.onEndClicked()
            viewGroupBusy.animate().alpha(0f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    buttonsContainer.visibility = ViewGroup.INVISIBLE
                }
            })
        }

        // When the video button is shown, the camera permission is checked first; if it is
        // missing, it is requested and acceptCall runs from onRequestPermissionsResult once
        // granted. A hidden button uses INVISIBLE to keep its slot, while calls without video drop
        // both the video and camera-switch containers with GONE.
        if (call.callKind.video.enabled) {
            if (call.callKind.video.videoCallButtonShown) {
                buttonVideo.setOnClickListener { _ ->
                    if (PermissionUtils.hasCameraPermission(activity)) {
                        acceptCall()
                    } else {
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
                    }
                }
            } else {
                buttonVideoContainer.visibility = ViewGroup.INVISIBLE
            }

            buttonCameraOrientation.setOnClickListener { _ -> switchCamera() }
        } else {
            buttonVideoContainer.visibility = ViewGroup.GONE
            buttonCameraOrientationContainer.visibility = ViewGroup.GONE
        }

        // Screen sharing needs all three video flags plus API 21 or later, the level at which
        // MediaProjectionManager exists; in any other case its container is removed.
        if (call.callKind.video.enabled && call.callKind.video.screenSharingEnabled && call.callKind.video.videoCallButtonShown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buttonScreenSharing.setOnClickListener { _ -> startScreenShare() }
        } else {
            buttonScreenSharingContainer.visibility = ViewGroup.GONE
        }

        // SIP peers have no conversation to open, so the chat button is removed for them.
        if (call.peer.peerType === PeerType.SIP) {
            buttonChatContainer.visibility = ViewGroup.GONE
        } else {
            buttonChatContainer.visibility = ViewGroup.VISIBLE
        }

        // Attaching comes last, after every lateinit view is assigned, so any CallView callback
        // the presenter makes finds its views ready.
        call.attachView(this)

        return root
    }

    public override fun onDestroyView() {
        // Detaching before super stops the presenter from reaching views that are being torn down;
        // onCreateView attaches again if the view is rebuilt.
        call.detachView()
        super.onDestroyView()
    }

    public override fun onStop() {
        super.onStop()
        // Secure mode runs only between onStart and onStop, so it follows the fragment being
        // visible.
        call.stopSecureMode()
    }

    public override fun onStart() {
        super.onStart()
        call.startSecureMode()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the screen-capture request is handled here. On RESULT_OK the returned projection
        // intent, if any, is handed to the presenter before onScreenShareClicked, so the presenter
        // already holds it when sharing starts. Other request codes go to the default handling.
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                data?.let { call.attachIntent(it) }
                call.onScreenShareClicked()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // If the microphone is refused, the call is both declined and ended, and the activity is
        // closed, because the call cannot go on without audio.
        if (requestCode == REQUEST_RECORD_AUDIO) {
            if (!PermissionUtils.allGranted(grantResults)) {
                call.onDeclineClicked()
                call.onEndClicked()
                activity?.finish()
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // When the camera is granted, the video action the user tapped is resumed. A refusal
            // leaves the call as it is.
            if (PermissionUtils.allGranted(grantResults)) {
                acceptCall()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /*-[ Actions ]-----------------------------------------------------------------------------*/

    private fun startScreenShare() {
        // The three video-related buttons are disabled before sharing starts. If callIntent is
        // already stored from an earlier grant, the system consent screen is skipped and the
        // presenter is called directly.
        buttonVideo.isEnabled = false
        buttonScreenSharing.isEnabled = false
        buttonCameraOrientation.isEnabled = false
        if (call.callIntent == null) {
            val mediaProjectionManager = requireActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            val captureIntent = mediaProjectionManager.createScreenCaptureIntent()
            startActivityForResult(captureIntent, REQUEST_SCREEN_CAPTURE)
        } else {
            call.onScreenShareClicked()
        }
    }

    private fun openChat() {
        // Closes the call screen and opens the conversation with the same peer; passing false is
        // the second argument of ConversationIntents.createIntent.
        activity?.finish()
        startActivity(ConversationIntents.createIntent(call.peer, false, requireContext()))
    }

    /**
     * Same button lockout as startScreenShare, then the presenter handles the video action. This
     * path is reached directly or after the camera grant.
     */
    private fun acceptCall() {
        buttonVideo.isEnabled = false
        buttonScreenSharing.isEnabled = false
        buttonCameraOrientation.isEnabled = false
        call.onVideoClicked()
    }

    private fun switchCamera() {
        call.onVideoTypeClicked()
    }

    /*-[ Call view ]---------------------------------------------------------------------------*/

    public override fun setMuted(muted: Boolean) {
        // Fades the button container over 500 ms: to alpha 0 when muted is true, else to alpha 1.
        // It is made VISIBLE at the start of a fade-in so the fade can be seen, and INVISIBLE only
        // after a fade-out ends so it stays visible while fading.
        buttonsContainer.animate().alpha((if (muted) 0 else 1).toFloat()).setDuration(500).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                if (!muted) {
                    buttonsContainer.visibility = ViewGroup.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (muted) {
                    buttonsContainer.visibility = ViewGroup.INVISIBLE
                }
            }
        })
    }

    public override fun setSecureEnabled(enabled: Boolean) {
        buttonMute.isSelected = enabled
    }

    public override fun setScreenShareActive(active: Boolean) {
        buttonHold.isSelected = active
    }

    public override fun setSpeakerOn(on: Boolean) {
        buttonSpeaker.isSelected = on
    }

    public override fun setBluetoothOn(on: Boolean) {
        buttonBluetooth.isSelected = on
    }

    public override fun setHoldActive(active: Boolean) {
        buttonBluetoothContainer.visibility = if (active) ViewGroup.VISIBLE else ViewGroup.GONE
    }

    public override fun setVideoActive(active: Boolean) {
        buttonVideo.isSelected = active
    }

    public override fun setCameraActive(active: Boolean) {
        buttonScreenSharing.isSelected = active
    }

    public override fun setControlsVisible(visible: Boolean) {
        buttonVideo.isEnabled = visible
    }

    public override fun setMuteButtonActive(active: Boolean) {
        buttonScreenSharing.isEnabled = active
    }

    public override fun setButtonsEnabled(enabled: Boolean) {
        buttonCameraOrientation.isEnabled = enabled
    }

    public override fun setHoldButtonActive(active: Boolean) {
        buttonHold.isEnabled = active
    }

    public override fun setEmojiVisible(visible: Boolean) {
        labelHint.isEnabled = visible
    }

    public override fun setSecureVisible(visible: Boolean) {
        if (visible) {
            videoConferenceDrawer.visibility = ViewGroup.VISIBLE
        } else {
            videoConferenceDrawer.visibility = ViewGroup.INVISIBLE
        }
    }

    public override fun setAnswerVisible(visible: Boolean) {
        avatarView.visibility = if (visible) ViewGroup.GONE else ViewGroup.VISIBLE
        nameTV.visibility = if (visible) ViewGroup.GONE else ViewGroup.VISIBLE
        labelHint.visibility = if (visible) ViewGroup.GONE else ViewGroup.VISIBLE
        backgroundAvatarView.visibility = if (visible) ViewGroup.GONE else ViewGroup.VISIBLE
    }

    public override fun setDeclineVisible(visible: Boolean) {
        val window = activity?.window
        if (visible) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Only RINGING_INCOMING shows the incoming group, and then the ongoing group is INVISIBLE,
     * keeping its space; the busy group appears only for BUSY. While ringing, the volume keys
     * control the ring stream and the button row loses its background; in every other state they
     * control the voice-call stream and the background is restored.
     */
    public override fun setScreenState(type: CallPresenter.CallScreenState) {
        val isIncoming = type === CallPresenter.CallScreenState.RINGING_INCOMING
        viewGroupIncomingCall.visibility = if (isIncoming) ViewGroup.VISIBLE else ViewGroup.GONE
        viewGroupOngoingCall.visibility = if (isIncoming) ViewGroup.INVISIBLE else ViewGroup.VISIBLE
        viewGroupBusy.visibility = if (type === CallPresenter.CallScreenState.BUSY) ViewGroup.VISIBLE else ViewGroup.GONE

        if (isIncoming) {
            activity?.setVolumeControlStream(AudioManager.STREAM_RING)
            buttonsContainer.background = null
        } else {
            activity?.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)
            buttonsContainer.setBackgroundResource(R.drawable.call_buttons_background)
        }
    }

    public override fun setStatusText(text: String?, size: Float) {
        labelHint.text = text
        // The size is in raw pixels, not sp, so a value of 42f is drawn as 42 px whatever the
        // user's font scale.
        labelHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    public override fun setPeerName(name: String?) {
        statusTV.text = name
    }

    /*-[ Emoji ]-----------------------------------------------------------------------------*/

    public override fun showEmoji(text: String?) {

        // A dialog is already showing, so this tap is ignored rather than opening a second one.
        if (fingerprintDialog != null) {
            return
        }

        // The view is inflated with a null parent because the AlertDialog provides its own
        // container.
        val dialogView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_call_fingerprint_emoji, null)

        (dialogView.findViewById<View>(R.id.text) as TextView)
                .text = labelHint.text

        // Below Android N (API 24) a different title string is used.
        val title: Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            R.string.call_fingerprint_emojis_title_rev_less_N
        } else {
            R.string.call_fingerprint_emojis_title
        }

        // The OK button calls showDialog, which dismisses the dialog and resets fingerprintDialog
        // so the emoji can be shown again.
        fingerprintDialog = AlertDialog.Builder(requireContext()).setTitle(title).setView(dialogView)
                .setPositiveButton(android.R.string.ok) { _, _ -> showDialog() }.show()
    }

    public override fun showDialog() {
        fingerprintDialog?.dismiss()
        fingerprintDialog = null
    }

    /*- Finishing -------------------------------------------------------------------------------*/

    public override fun onCallEnded() {
        val activity = activity
        // Nothing happens if the fragment is detached or the activity is already finishing. On API
        // 21+, finishAndRemoveTask also drops the task from the recent-apps list.
        if (activity != null && !activity.isFinishing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.finishAndRemoveTask()
            } else {
                activity.finish()
            }
        }
    }

    public override fun setVideoParticipant(track: VideoTrackRenderer) {
        // The local camera track goes to the drawer's own-video slot; hideParticipant releases
        // that slot again.
        videoConferenceDrawer.setLocalVideoTrack(track)
    }

    public override fun setParticipants(tracks: Array<VideoTrackRenderer>) {
        // Replaces the drawer's remote renderers with the given array.
        videoConferenceDrawer.setRemoteTracks(tracks)
    }

    public override fun hideParticipant() {
        videoConferenceDrawer.releaseLocalTrack()
    }

    override fun setViewType(orientation: Int) {
        // The value is applied unchanged as the activity's requested orientation, so it is
        // expected to be one of the ActivityInfo SCREEN_ORIENTATION constants.
        activity?.requestedOrientation = orientation
    }

    override fun setCallTitle(title: String?) {
        nameTV.text = title
    }


    companion object {

        /**
         * Shared by every instance of the fragment and read once per view in onCreateView.
         */
        private var wavesEnabled = true

        /**
         * Request codes that route results to onRequestPermissionsResult and onActivityResult.
         * They must stay distinct from each other and from any codes the host activity uses.
         */
        private val REQUEST_RECORD_AUDIO = 147
        private val REQUEST_CAMERA = 148
        private val REQUEST_SCREEN_CAPTURE = 149
    }
}
