package im.dlg.runtime.bser;

/**
 * Makes the empty instance that BserParser fills from bytes.
 */
public interface BserCreator<T extends BserObject> {

    T createInstance();
}
