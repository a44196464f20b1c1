package im.dlg.runtime.actors.ask;

/**
 * A message asked of an actor whose answer is a T.
 */
public interface AskMessage<T> {
}
