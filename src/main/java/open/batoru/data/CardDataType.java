package open.batoru.data;

import java.util.List;

/**
 * The modifiable card type of a card. An added type replaces the base one:
 * the latest one counts.
 */
public class CardDataType extends ModifiableVariable<CardConst.CardType, CardConst.CardType, CardDataType>
        implements CardData<CardConst.CardType> {

    public CardDataType(CardConst.CardType type) {
        super(type);
    }

    @Override
    protected CardConst.CardType computeValue(CardConst.CardType baseValue, List<CardConst.CardType> addedValues) {
        return addedValues.isEmpty() ? baseValue : addedValues.getLast();
    }

    @Override
    public CardConst.CardType getPrimaryValue() {
        return getValue();
    }
}
