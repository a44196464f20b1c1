package im.dlg.core.entity;

/**
 * One reload asked for by a force-reload update: the contacts must be loaded again.
 */
public class ReloadContacts {

}
