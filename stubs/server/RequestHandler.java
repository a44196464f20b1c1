// Part of the stand-in for the messenger server (see MessengerServer): what answers one request class.
package server;

import im.dlg.core.network.parser.Response;
import im.dlg.core.network.parser.RpcRequest;

import io.grpc.StatusException;

/**
 * Acts on a decoded request from a device and computes the response; a refusal is a
 * StatusException, which the client gets as an rpc error.
 */
public interface RequestHandler<T extends RpcRequest<?>> {

    Response handle(Device device, T request) throws StatusException;
}
