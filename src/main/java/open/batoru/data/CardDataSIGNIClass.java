package open.batoru.data;

import java.util.Comparator;
import java.util.List;

/**
 * The modifiable SIGNI classes of a card (none for cards that are not SIGNI).
 * Added classes join the base ones.
 */
public class CardDataSIGNIClass extends CardDataList<CardDataSIGNIClass.CardSIGNIClassValue, CardDataSIGNIClass> {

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
        super(classes);
    }
}
