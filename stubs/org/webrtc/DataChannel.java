// Stand-in for WebRTC (org.webrtc): a data channel; this stand-in opens none, the type is named by the observer.
package org.webrtc;

public class DataChannel {
}
