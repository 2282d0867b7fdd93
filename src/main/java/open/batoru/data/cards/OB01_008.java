package open.batoru.data.cards;

import open.batoru.data.Card;
import open.batoru.data.CardConst.*;
import open.batoru.data.CardDataImageSet;
import open.batoru.data.ability.cost.TrashCost;

/**
 * Feather Fledgling: level 1 SIGNI with an action ability paid by trashing it, and a life burst; also printed as a promo.
 */
public class OB01_008 extends Card {

    public OB01_008() {
        super("OB01-008", "Feather Fledgling", CardType.SIGNI);
        setColor(CardColor.WHITE);
        setLevel(1);
        setPower(2000);
        setSIGNIClass(CardSIGNIClassFamily.WILDSONG, CardSIGNIClass.FEATHER);
        addImageSet("OB01-P008", CardDataImageSet.MaskType.DUPLICATE);
        setDescription("@A Put this SIGNI into the trash: Draw one card.\n~#: Draw one card.@@");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        return new IndexedInstance(cardId) {
            {
                registerActionAbility(new TrashCost(), () -> draw(1));
                registerLifeBurstAbility(() -> draw(1));
            }
        };
    }
}
