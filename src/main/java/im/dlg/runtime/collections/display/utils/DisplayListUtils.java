package im.dlg.runtime.collections.display.utils;

import im.dlg.runtime.lists.SortedListItem;
import im.dlg.runtime.model.Identifiable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Orders search results for a DisplayList. Each keeps only the first item of each id; items that
 * are SortedListItems are then ordered by sort key, the others stay in their order.
 */
public class DisplayListUtils {

    /**
     * Highest sort key first.
     */
    public static <T extends Identifiable> List<T> sort(List<T> list) {
        List<T> res = distinct(list);
        Collections.sort(res, (a, b) -> Long.compare(key(b), key(a)));
        return res;
    }

    /**
     * Highest sort key first, as in the dialog list, where the sort key puts unread chats on top.
     */
    public static <T extends Identifiable> List<T> sortForUnread(List<T> list) {
        return sort(list);
    }

    /**
     * Lowest sort key first, as in the contact list.
     */
    public static <T extends Identifiable> List<T> sortForContacts(List<T> list) {
        List<T> res = distinct(list);
        Collections.sort(res, (a, b) -> Long.compare(key(a), key(b)));
        return res;
    }

    private static <T extends Identifiable> List<T> distinct(List<T> list) {
        HashSet<Long> seen = new HashSet<>();
        List<T> res = new ArrayList<>();
        for (T item : list) {
            if (seen.add(item.getId())) {
                res.add(item);
            }
        }
        return res;
    }

    private static long key(Object item) {
        return item instanceof SortedListItem ? ((SortedListItem) item).sortKey() : 0;
    }
}
