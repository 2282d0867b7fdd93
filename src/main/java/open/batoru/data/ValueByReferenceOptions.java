package open.batoru.data;

import java.util.List;

/**
 * The values of a {@link ValueByReference} and how they combine with the
 * card's own value.
 *
 * @param <T> Type of the values
 */
public class ValueByReferenceOptions<T> {

    public enum OptionType {
        /** The card counts as its own value or any of these. */
        ADDITIONAL,
        /** The card counts only as these values. */
        REPLACE_DEFAULT
    }

    private final OptionType optionType;
    private final List<T> list;

    @SafeVarargs
    public ValueByReferenceOptions(OptionType optionType, T... values) {
        this.optionType = optionType;
        this.list = List.of(values);
    }

    public OptionType getOptionType() {
        return optionType;
    }

    public List<T> getList() {
        return list;
    }
}
