package im.dlg.core.network.parser;

/**
 * An update that arrives on the weak update stream (bus events, typing, presence, calls).
 */
public interface CbusUpdate {
}
