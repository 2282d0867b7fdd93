/*
 * Defines a white level 3 Feather SIGNI for Aria only, with 12000 power. Its action ability costs
 * one white ENER and can be used once per turn. It gives each of the owner's other Feather SIGNI
 * on the field +2000 until end of turn.
 */
package open.batoru.data.cards;

import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.data.Card;
import open.batoru.data.CardConst.*;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.cost.EnerCost;

/**
 * Feather Sovereign: level 3 SIGNI for Aria only, with an action ability.
 */
public class OB01_012 extends Card {

    public OB01_012() {
        super("OB01-012", "Feather Sovereign", CardType.SIGNI);
        setColor(CardColor.WHITE);
        setLevel(3);
        setPower(12000);
        setSIGNIClass(CardSIGNIClassFamily.WILDSONG, CardSIGNIClass.FEATHER);
        setLRIGType(CardLRIGType.ARIA);
        setDescription("@A %W: Until end of turn, all of your other <<Feather>> SIGNI get +2000 power. ((Use this ability only once per turn.))");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        // forEachSIGNIOnField walks the owner's SIGNI when the ability resolves, so only cards on
        // the field at that moment gain power.
        return new IndexedInstance(cardId) {
            {
                // All of your other <<Feather>> SIGNI get +2000 power until end of turn
                registerActionAbility(new EnerCost("W"), () -> forEachSIGNIOnField(getOwner(), cardIndex -> {
                    // Comparing with getCardIndex() leaves this SIGNI out: two other Feather SIGNI
                    // of 3000 and 5000 become 5000 and 7000, while this one stays at 12000.
                    if (cardIndex != getCardIndex() && isSIGNIClass(cardIndex, CardSIGNIClass.FEATHER))
                        gainPower(cardIndex, 2000, ChronoDuration.turnEnd());
                })).setUseLimit(AbilityConst.UseLimit.TURN, 1);
            }
        };
    }
}
