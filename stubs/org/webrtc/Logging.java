// Stand-in for WebRTC (org.webrtc): the engine's logging switches; they are kept, as there is no native engine to log.
package org.webrtc;

import java.util.EnumSet;

public class Logging {

    public enum TraceLevel {
        TRACE_ALL
    }

    public enum Severity {
        LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE, LS_SENSITIVE
    }

    private static String tracePath;
    private static EnumSet<TraceLevel> traceLevels;
    private static Severity debugOutputSeverity;

    public static synchronized void enableTracing(String path, EnumSet<TraceLevel> levels) {
        tracePath = path;
        traceLevels = levels;
    }

    public static synchronized void enableLogToDebugOutput(Severity severity) {
        debugOutputSeverity = severity;
    }
}
