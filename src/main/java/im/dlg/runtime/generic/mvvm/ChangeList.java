package im.dlg.runtime.generic.mvvm;

import java.util.List;

/**
 * One change of a display list: its items replaced, items added or updated, items removed by id,
 * or all removed.
 */
public class ChangeList<T> {

    public enum Kind {
        REPLACE, ADD, REMOVE, CLEAR
    }

    private final Kind kind;
    private final List<T> items;
    private final long[] ids;

    public ChangeList(Kind kind, List<T> items, long[] ids) {
        this.kind = kind;
        this.items = items;
        this.ids = ids;
    }

    public Kind getKind() {
        return kind;
    }

    public List<T> getItems() {
        return items;
    }

    public long[] getIds() {
        return ids;
    }
}
