/*
 * Defines a white level 1 Feather SIGNI of 3000 power whose enter ability raises its own power by
 * 2000 until end of turn.
 */
package open.batoru.data.cards;

import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.data.Card;
import open.batoru.data.CardConst.*;

/**
 * Feather Scout: level 1 SIGNI with an enter ability.
 */
public class OB01_009 extends Card {

    public OB01_009() {
        super("OB01-009", "Feather Scout", CardType.SIGNI);
        setColor(CardColor.WHITE);
        setLevel(1);
        setPower(3000);
        setSIGNIClass(CardSIGNIClassFamily.WILDSONG, CardSIGNIClass.FEATHER);
        setDescription("@E: Until end of turn, this SIGNI gets +2000 power.");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        return new IndexedInstance(cardId) {
            {
                // getCardIndex() is this card, so the power goes to itself: 3000 becomes 5000
                // until the turn ends.
                registerEnterAbility(() -> gainPower(getCardIndex(), 2000, ChronoDuration.turnEnd()));
            }
        };
    }
}
