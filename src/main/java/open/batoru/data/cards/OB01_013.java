package open.batoru.data.cards;

import open.batoru.data.Card;
import open.batoru.data.CardConst.*;

/**
 * Clockwork Sparrow: level 1 SIGNI with a life burst.
 */
public class OB01_013 extends Card {

    public OB01_013() {
        super("OB01-013", "Clockwork Sparrow", CardType.SIGNI);
        setColor(CardColor.WHITE);
        setLevel(1);
        setPower(1000);
        setSIGNIClass(CardSIGNIClassFamily.GEARBORN, CardSIGNIClass.CLOCKWORK);
        setDescription("~#: Put the top card of your deck into your ENER zone.@@");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        return new Abilities(cardId);
    }

    /**
     * The abilities of the card.
     */
    private static class Abilities extends IndexedInstance {

        Abilities(int cardId) {
            super(cardId);
            registerLifeBurstAbility(() -> enerCharge(1));
        }

    }
}
