package im.dlg.runtime.mvvm;

import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.function.Function;
import im.dlg.runtime.storage.KeyValueEngine;
import im.dlg.runtime.storage.KeyValueItem;
import im.dlg.runtime.storage.KeyValueStorage;

import java.util.HashMap;
import java.util.List;

/**
 * Stored values (S) by id with one view model (VM) each. get makes the view model from the stored
 * value, or from defaultCreator's value when none is stored; every value later written through
 * getEngine() is handed to that view model's update.
 */
public class MVVMCollection<S extends BserObject & KeyValueItem, VM extends BaseValueModel<S>> {

    private final KeyValueEngine<S> engine;
    private final Function<S, VM> vmCreator;
    private final Function<Long, S> defaultCreator;
    private final HashMap<Long, VM> models = new HashMap<>();

    public MVVMCollection(KeyValueStorage storage, Function<S, VM> vmCreator, BserCreator<S> creator,
                          Function<Long, S> defaultCreator) {
        this.vmCreator = vmCreator;
        this.defaultCreator = defaultCreator;
        this.engine = new KeyValueEngine<S>(storage, creator) {
            @Override
            public void addOrUpdateItems(List<S> items) {
                super.addOrUpdateItems(items);
                onUpdated(items);
            }
        };
    }

    public KeyValueEngine<S> getEngine() {
        return engine;
    }

    public VM get(long id) {
        synchronized (models) {
            VM model = models.get(id);
            if (model == null) {
                S value = engine.getValue(id);
                if (value == null) {
                    value = defaultCreator.apply(id);
                }
                model = vmCreator.apply(value);
                models.put(id, model);
            }
            return model;
        }
    }

    private void onUpdated(List<S> items) {
        for (S item : items) {
            VM model;
            synchronized (models) {
                model = models.get(item.getEngineId());
            }
            if (model != null) {
                model.update(item);
            }
        }
    }
}
