package open.batoru.data.cards;

import open.batoru.data.Card;
import open.batoru.data.CardConst.*;

/**
 * Quiet Interlude: colourless ARTS of the attack phase, also usable against a spell.
 */
public class OB01_007 extends Card {

    public OB01_007() {
        super("OB01-007", "Quiet Interlude", CardType.ARTS);
        setCost("X");
        setUseTiming(USE_TIMING_ATTACK | USE_TIMING_SPELL_CUT_IN);
        setDescription("Draw two cards.");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        return new IndexedInstance(cardId) {
            {
                registerARTSAbility(() -> draw(2));
            }
        };
    }
}
