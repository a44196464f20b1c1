/*
 * Byte arrays stored by long id; KeyValueEngine reads a null getValue as no item.
 */
package im.dlg.runtime.storage;

/**
 * Stored bytes by id.
 */
public interface KeyValueStorage {

    void addOrUpdateItem(long id, byte[] data);

    byte[] getValue(long id);

    void removeItem(long id);

    void clear();
}
