/*
 * Hands out named storages that all come from one shared StorageProvider, made on first need.
 * Key-value and index storages come straight from the provider. Lists wrap the provider's record
 * storage in an AsyncListEngine, which turns stored bytes into items with the given creator.
 * Key-value collections wrap a key-value storage of the same name in an MVVMCollection.
 */
package im.dlg.runtime;

import im.dlg.runtime.android.storage.AndroidStorageProvider;
import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.files.FileSystemReference;
import im.dlg.runtime.function.Function;
import im.dlg.runtime.generic.storage.AsyncListEngine;
import im.dlg.runtime.lists.SortedListItem;
import im.dlg.runtime.mvvm.BaseValueModel;
import im.dlg.runtime.mvvm.MVVMCollection;
import im.dlg.runtime.platform.AppContextProvider;
import im.dlg.runtime.storage.IndexStorage;
import im.dlg.runtime.storage.KeyValueItem;
import im.dlg.runtime.storage.KeyValueStorage;
import im.dlg.runtime.storage.StorageProvider;
import im.dlg.runtime.storage.engine.ListEngine;

/**
 * The app's stored data, kept in the SQLite database "runtime.db" of the context set in
 * AppContextProvider, so it is there again after the process restarts.
 */
public class Storage {

    private static StorageProvider provider;

    /**
     * Synchronized so that concurrent first calls make only one provider. The first call needs
     * AppContextProvider to hold a context already, since that context opens the database file.
     */
    public static synchronized StorageProvider provider() {
        if (provider == null) {
            provider = new AndroidStorageProvider(AppContextProvider.getContext(), "runtime.db");
        }
        return provider;
    }

    /**
     * Each call asks the provider afresh, and nothing here caches the result by name.
     */
    public static KeyValueStorage createKeyValue(String name) {
        return provider().createKeyValue(name);
    }

    public static IndexStorage createIndex(String name) {
        return provider().createIndex(name);
    }

    public static <T extends BserObject & SortedListItem> ListEngine<T> createList(String name, BserCreator<T> creator) {
        // The creator supplies the empty instances that stored record bytes are parsed into.
        return new AsyncListEngine<>(provider().createList(name), creator);
    }

    public static <S extends BserObject & KeyValueItem, VM extends BaseValueModel<S>> MVVMCollection<S, VM> createKeyValueCollection(
            String name, Function<S, VM> vmCreator, BserCreator<S> creator, Function<Long, S> defaultCreator) {
        // The collection keeps its items in the key-value storage made under the same name.
        return new MVVMCollection<>(createKeyValue(name), vmCreator, creator, defaultCreator);
    }

    public static FileSystemReference fileFromDescriptor(String descriptor) {
        return new FileSystemReference(descriptor);
    }
}
