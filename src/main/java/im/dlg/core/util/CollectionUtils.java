package im.dlg.core.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

    /**
     * A new list with the same elements, so later changes to either list leave the other as it is.
     */
    public static <T> List<T> copyOf(List<T> src) {
        return new ArrayList<>(src);
    }
}
