package open.batoru.data;

import java.util.List;

/**
 * The values of a {@link ValueByReference} and how they combine with the
 * card's own value.
 *
 * @param <T> Type of the values
 */
public interface ValueByReferenceOptions<T> {

    enum OptionType {
        /** The card counts as its own value or any of these. */
        ADDITIONAL,
        /** The card counts only as these values. */
        REPLACE_DEFAULT
    }

    OptionType getOptionType();

    List<T> getList();
}
