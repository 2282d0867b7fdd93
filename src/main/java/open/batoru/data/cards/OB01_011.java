/*
 * Defines a white level 2 Feather SIGNI of 5000 power whose constant ability adds 3000 power, but
 * only while it is not its owner's turn.
 */
package open.batoru.data.cards;

import open.batoru.data.Card;
import open.batoru.data.CardConst.*;
import open.batoru.data.ability.AbilityCondition;
import open.batoru.data.ability.modifiers.PowerModifier;

/**
 * Feather Warden: level 2 SIGNI with a constant ability.
 */
public class OB01_011 extends Card {

    public OB01_011() {
        super("OB01-011", "Feather Warden", CardType.SIGNI);
        setColor(CardColor.WHITE);
        setLevel(2);
        setPower(5000);
        setSIGNIClass(CardSIGNIClassFamily.WILDSONG, CardSIGNIClass.FEATHER);
        setDescription("@C: During your opponent's turn, this SIGNI gets +3000 power.");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        // The condition is a supplier checked each time: isOwnTurn() gives BAD, otherwise OK, so
        // on the opponent's turn the PowerModifier lifts 5000 to 8000.
        return new IndexedInstance(cardId) {
            {
                // During your opponent's turn, this SIGNI gets +3000 power
                registerConstantAbility(() -> isOwnTurn() ? AbilityCondition.ConditionState.BAD : AbilityCondition.ConditionState.OK, new PowerModifier(3000));
            }
        };
    }
}
