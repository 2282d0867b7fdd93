package open.batoru.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The modifiable LRIG types of a card: the types of a LRIG, or the LRIG type
 * that limits a SIGNI or ARTS ({@link CardConst.CardLRIGType#NO_LRIG_LIMIT}
 * for none). Added types join the base ones.
 */
public class CardDataLRIGType extends ModifiableVariable<CardConst.CardLRIGType, List<CardConst.CardLRIGType>, CardDataLRIGType>
        implements CardData<CardConst.CardLRIGType> {

    public CardDataLRIGType(List<CardConst.CardLRIGType> types) {
        super(List.copyOf(types));
    }

    @Override
    protected List<CardConst.CardLRIGType> computeValue(List<CardConst.CardLRIGType> baseValue, List<CardConst.CardLRIGType> addedValues) {
        if (addedValues.isEmpty())
            return baseValue;
        List<CardConst.CardLRIGType> types = new ArrayList<>(baseValue);
        for (CardConst.CardLRIGType type : addedValues)
            if (!types.contains(type))
                types.add(type);
        return types;
    }

    @Override
    public CardConst.CardLRIGType getPrimaryValue() {
        List<CardConst.CardLRIGType> types = getValue();
        return types.isEmpty() ? null : types.getFirst();
    }

    /**
     * @return True if both share at least one LRIG type
     */
    public boolean matches(CardDataLRIGType other) {
        return !Collections.disjoint(getValue(), other.getValue());
    }
}
