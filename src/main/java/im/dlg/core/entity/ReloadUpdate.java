package im.dlg.core.entity;

/**
 * One reload asked for by a force-reload update: the update must be loaded again.
 */
public class ReloadUpdate {

}
