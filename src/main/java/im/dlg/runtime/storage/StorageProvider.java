package im.dlg.runtime.storage;

/**
 * Makes the named storages; the same name always reaches the same stored data.
 */
public interface StorageProvider {

    KeyValueStorage createKeyValue(String name);

    IndexStorage createIndex(String name);

    RecordStorage createList(String name);
}
