package open.batoru.data.cards;

import open.batoru.data.Card;
import open.batoru.data.CardConst.*;
import open.batoru.data.CardDataImageSet;

/**
 * Feather Fledgling: level 1 SIGNI with a life burst; also printed as a promo.
 */
public class OB01_008 extends Card {

    public OB01_008() {
        super("OB01-008", "Feather Fledgling", CardType.SIGNI);
        setColor(CardColor.WHITE);
        setLevel(1);
        setPower(2000);
        setSIGNIClass(CardSIGNIClassFamily.WILDSONG, CardSIGNIClass.FEATHER);
        addImageSet("OB01-P008", CardDataImageSet.MaskType.DUPLICATE);
        setDescription("~#: Draw one card.@@");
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
            registerLifeBurstAbility(() -> draw(1));
        }

    }
}
