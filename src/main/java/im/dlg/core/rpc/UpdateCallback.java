package im.dlg.core.rpc;

import im.dlg.core.network.parser.CbusUpdate;

/**
 * Receives the weak update stream.
 */
public interface UpdateCallback {

    void onUpdate(long timestamp, CbusUpdate update);

    void onError(Exception e);

    void onComplete();
}
