/*
 * Defines a white ARTS for Aria that banishes one SIGNI of the opponent, chosen by the player,
 * whose level is 2 or lower.
 */
package open.batoru.data.cards;

import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.Card;
import open.batoru.data.CardConst.*;

/**
 * Radiant Refrain: ARTS of the main and attack phases, for Aria only.
 */
public class OB01_006 extends Card {

    public OB01_006() {
        super("OB01-006", "Radiant Refrain", CardType.ARTS);
        setColor(CardColor.WHITE);
        setCost("WW");
        // Timings are bit flags joined with |, so either the main phase or the attack phase allows
        // it.
        setUseTiming(USE_TIMING_MAIN | USE_TIMING_ATTACK);
        setLRIGType(CardLRIGType.ARIA);
        setDescription("Banish target level 2 or lower SIGNI on your opponent's field.");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        return new IndexedInstance(cardId) {
            {
                // The custom filter reads the level's getValue(), so a level of exactly 2 still
                // qualifies; get() takes the picked card from the result before it is banished.
                registerARTSAbility(() -> banish(playerTargetCard(new TargetFilter().ownedBy(getOpponent()).SIGNI()
                        .custom(cardIndex -> cardIndex.getIndexedInstance().getLevel().getValue() <= 2)).get()));
            }
        };
    }
}
