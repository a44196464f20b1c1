package im.dlg.core.modules.sequence.processor;

import im.dlg.core.network.parser.Update;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.promise.Promise;

/**
 * Takes the updates of one area. handleUpdate returns null for an update it does not take.
 */
public interface UpdateHandler {

    Promise<VoidResult> handleUpdate(Update update);
}
