/*
 * Defines a white level 2 Clockwork SIGNI of 6000 power whose enter ability, costing one white
 * ENER, charges one card into ENER.
 */
package open.batoru.data.cards;

import open.batoru.data.Card;
import open.batoru.data.CardConst.*;
import open.batoru.data.ability.cost.EnerCost;

/**
 * Clockwork Sentinel: level 2 SIGNI with an enter ability that has a cost.
 */
public class OB01_014 extends Card {

    public OB01_014() {
        super("OB01-014", "Clockwork Sentinel", CardType.SIGNI);
        setColor(CardColor.WHITE);
        setLevel(2);
        setPower(6000);
        setSIGNIClass(CardSIGNIClassFamily.GEARBORN, CardSIGNIClass.CLOCKWORK);
        setDescription("@E %W: Put the top card of your deck into your ENER zone.");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        return new IndexedInstance(cardId) {
            {
                // Passing an EnerCost to registerEnterAbility gives the enter ability the %W cost;
                // the one-argument form used on other cards has no cost.
                registerEnterAbility(new EnerCost("W"), () -> enerCharge(1));
            }
        };
    }
}
