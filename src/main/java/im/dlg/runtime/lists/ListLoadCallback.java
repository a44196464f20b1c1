package im.dlg.runtime.lists;

import java.util.List;

/**
 * Gets a loaded page of a list with the sort keys of its first (top) and last (bottom) item; both
 * are 0 for an empty page.
 */
public interface ListLoadCallback<T> {

    void onLoaded(List<T> list, long topKey, long bottomKey);
}
