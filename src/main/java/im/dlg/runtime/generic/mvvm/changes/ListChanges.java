/*
 * Builds each of the four ChangeList kinds, copying items into a new list so later edits to the
 * caller's list do not reach the change; kinds without ids get an empty array.
 */
package im.dlg.runtime.generic.mvvm.changes;

import im.dlg.runtime.generic.mvvm.ChangeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the ChangeLists of a display list.
 */
public class ListChanges {

    public static <T> ChangeList<T> replace(List<T> items) {
        return new ChangeList<>(ChangeList.Kind.REPLACE, new ArrayList<>(items), new long[0]);
    }

    public static <T> ChangeList<T> add(List<T> items) {
        return new ChangeList<>(ChangeList.Kind.ADD, new ArrayList<>(items), new long[0]);
    }

    /**
     * ids is kept as given, not copied.
     */
    public static <T> ChangeList<T> remove(long[] ids) {
        return new ChangeList<>(ChangeList.Kind.REMOVE, new ArrayList<T>(), ids);
    }

    public static <T> ChangeList<T> clear() {
        return new ChangeList<>(ChangeList.Kind.CLEAR, new ArrayList<T>(), new long[0]);
    }
}
