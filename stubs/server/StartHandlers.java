// Part of the stand-in for the messenger server (see MessengerServer): the requests a client sends on start.
package server;

import im.dlg.core.rpc.BusAckResponse;
import im.dlg.core.rpc.RegisterPushRequest;
import im.dlg.core.rpc.SendEvent;

/**
 * The device's reports (SendEvent, e.g. the start's statistics) and its push registration; both
 * are kept on the device and acknowledged.
 */
public class StartHandlers {

    public static void install(MessengerServer server) {
        server.on(SendEvent.class, (device, request) -> {
            device.getEvents().add(new String[]{request.getName(), request.getPayload()});
            return new BusAckResponse();
        });
        server.on(RegisterPushRequest.class, (device, request) -> {
            device.setPush(request.getProjectId(), request.getToken());
            return new BusAckResponse();
        });
    }
}
