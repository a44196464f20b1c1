// Stand-in for WebRTC (org.webrtc): a capturer bound to one of an enumerator's cameras.
package org.webrtc;

import java.util.Arrays;
import java.util.List;

class CameraCapturer extends CapturerBase implements CameraVideoCapturer {

    private final CameraEnumerator enumerator;
    private String cameraName;

    CameraCapturer(CameraEnumerator enumerator, String cameraName) {
        this.enumerator = enumerator;
        this.cameraName = cameraName;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        List<String> names = Arrays.asList(enumerator.getDeviceNames());
        if (names.size() < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        synchronized (this) {
            // Switches at once on the caller's thread, running or not; the library reopens the
            // camera asynchronously before reporting.
            cameraName = names.get((names.indexOf(cameraName) + 1) % names.size());
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
