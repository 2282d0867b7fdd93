package open.batoru.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The modifiable SIGNI classes of a card (none for cards that are not SIGNI).
 * Added classes join the base ones.
 */
public class CardDataSIGNIClass extends ModifiableVariable<CardDataSIGNIClass.CardSIGNIClassValue, List<CardDataSIGNIClass.CardSIGNIClassValue>, CardDataSIGNIClass>
        implements CardData<CardDataSIGNIClass.CardSIGNIClassValue> {

    /**
     * One class of a SIGNI, with the family it belongs to.
     */
    public record CardSIGNIClassValue(CardConst.CardSIGNIClassFamily family, CardConst.CardSIGNIClass signiClass)
            implements Comparable<CardSIGNIClassValue> {

        private static final Comparator<CardSIGNIClassValue> ORDER =
                Comparator.comparing(CardSIGNIClassValue::family).thenComparing(CardSIGNIClassValue::signiClass);

        @Override
        public int compareTo(CardSIGNIClassValue other) {
            return ORDER.compare(this, other);
        }
    }

    public CardDataSIGNIClass(List<CardSIGNIClassValue> classes) {
        super(List.copyOf(classes));
    }

    @Override
    protected List<CardSIGNIClassValue> computeValue(List<CardSIGNIClassValue> baseValue, List<CardSIGNIClassValue> addedValues) {
        if (addedValues.isEmpty())
            return baseValue;
        List<CardSIGNIClassValue> classes = new ArrayList<>(baseValue);
        for (CardSIGNIClassValue value : addedValues)
            if (!classes.contains(value))
                classes.add(value);
        return classes;
    }

    @Override
    public CardSIGNIClassValue getPrimaryValue() {
        List<CardSIGNIClassValue> classes = getValue();
        return classes.isEmpty() ? null : classes.getFirst();
    }
}
