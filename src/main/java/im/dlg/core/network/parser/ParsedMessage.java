package im.dlg.core.network.parser;

/**
 * Anything MessageParser hands back for a header: requests, responses, updates and the RpcMessage
 * and CommonMessage classes.
 */
public interface ParsedMessage {
}
