package im.dlg.core.entity;

/**
 * Extra options a send call passes on to the sender actor unchanged.
 */
public class MessageOptions {

}
