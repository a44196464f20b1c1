package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserObject;

/**
 * Base of everything a message can carry. Contents are stored inside their message through
 * AbsContent.
 */
public abstract class MessageContent extends BserObject {

}
