package open.batoru.data;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * The list of results of a game action or a choice (cards, zones, numbers...).
 * It may hold null entries: a choice that found nothing gives a single null.
 *
 * @param <T> Type of the results
 */
public class DataTable<T> extends ArrayList<T> {

    public DataTable() {
    }

    /**
     * Creates a table holding one value, which may be null.
     */
    public DataTable(T value) {
        add(value);
    }

    /**
     * @return The first value, or null if the table is empty
     */
    public T get() {
        return isEmpty() ? null : getFirst();
    }

    /**
     * Removes the values matching a filter.
     *
     * @return This table
     */
    public DataTable<T> andRemoveIf(Predicate<? super T> filter) {
        removeIf(filter);
        return this;
    }
}
