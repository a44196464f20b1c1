package im.dlg.core.network.parser;

/**
 * Anything MessageParser hands back for a header: requests, responses and the RpcMessage and
 * CommonMessage classes.
 */
public interface ParsedMessage {
}
