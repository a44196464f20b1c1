package im.dlg.runtime.actors.entity;

import im.dlg.runtime.actors.messages.ActorMessage;

/**
 * An entity passed between actors; DEFAULT stands for one with no content.
 */
public class ActorEntity extends ActorMessage {

    public static final ActorEntity DEFAULT = new ActorEntity();
}
