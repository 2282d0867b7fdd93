package open.batoru.data;

import java.util.Collections;
import java.util.List;

/**
 * The modifiable LRIG types of a card: the types of a LRIG, or the LRIG type
 * that limits a SIGNI or ARTS ({@link CardConst.CardLRIGType#NO_LRIG_LIMIT}
 * for none). Added types join the base ones.
 */
public class CardDataLRIGType extends CardDataList<CardConst.CardLRIGType, CardDataLRIGType> {

    public CardDataLRIGType(List<CardConst.CardLRIGType> types) {
        super(types);
    }

    /**
     * @return True if both share at least one LRIG type
     */
    public boolean matches(CardDataLRIGType other) {
        return !Collections.disjoint(getValue(), other.getValue());
    }
}
