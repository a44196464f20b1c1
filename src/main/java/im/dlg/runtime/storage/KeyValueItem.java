package im.dlg.runtime.storage;

/**
 * A value kept in a key-value or list storage under its engine id.
 */
public interface KeyValueItem {

    long getEngineId();
}
