package open.batoru.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A modifiable list of values of a card (colours, LRIG types, SIGNI classes):
 * added values join the base ones.
 *
 * @param <T> Type of a value
 * @param <M> The concrete modifiable type
 */
public abstract class CardDataList<T, M extends CardDataList<T, M>> extends ModifiableVariable<T, List<T>, M>
        implements CardData<T> {

    protected CardDataList(List<T> values) {
        super(List.copyOf(values));
    }

    @Override
    protected List<T> computeValue(List<T> baseValue, List<T> addedValues) {
        if (addedValues.isEmpty())
            return baseValue;
        List<T> values = new ArrayList<>(baseValue);
        for (T value : addedValues)
            if (!values.contains(value))
                values.add(value);
        return values;
    }

    @Override
    public T getPrimaryValue() {
        List<T> values = getValue();
        return values.isEmpty() ? null : values.getFirst();
    }
}
