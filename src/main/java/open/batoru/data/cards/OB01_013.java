/*
 * Defines a colourless level 1 Clockwork SIGNI of 1000 power. Its action ability, paid with
 * DownCost, calls enerCharge(1), and so does its life burst.
 */
package open.batoru.data.cards;

import open.batoru.data.Card;
import open.batoru.data.CardConst.*;
import open.batoru.data.ability.cost.DownCost;

/**
 * Clockwork Sparrow: colourless level 1 SIGNI with an action ability paid by downing it, and a life burst.
 */
public class OB01_013 extends Card {

    public OB01_013() {
        super("OB01-013", "Clockwork Sparrow", CardType.SIGNI);
        // setColor is not called here, unlike on the white cards.
        setLevel(1);
        setPower(1000);
        setSIGNIClass(CardSIGNIClassFamily.GEARBORN, CardSIGNIClass.CLOCKWORK);
        setDescription("@A #D: Put the top card of your deck into your ENER zone.\n~#: Put the top card of your deck into your ENER zone.@@");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        return new IndexedInstance(cardId) {
            {
                // DownCost is the #D of the text, and enerCharge(1) puts the top card of the deck
                // into the ENER zone.
                registerActionAbility(new DownCost(), () -> enerCharge(1));
                registerLifeBurstAbility(() -> enerCharge(1));
            }
        };
    }
}
