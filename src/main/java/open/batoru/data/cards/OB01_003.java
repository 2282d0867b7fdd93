/*
 * Defines a white level 2 Aria LRIG whose constant ability gives +1000 power to every SIGNI its
 * owner has that passes the Feather class filter, through a PowerModifier.
 */
package open.batoru.data.cards;

import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.Card;
import open.batoru.data.CardConst.*;
import open.batoru.data.ability.modifiers.PowerModifier;

/**
 * Aria, Second Verse: level 2 LRIG with a constant ability.
 */
public class OB01_003 extends Card {

    public OB01_003() {
        super("OB01-003", "Aria, Second Verse", CardType.LRIG);
        setColor(CardColor.WHITE);
        setLevel(2);
        setLimit(5);
        // Two W characters mean two white ENER.
        setCost("WW");
        setLRIGType(CardLRIGType.ARIA);
        setLRIGTeam(CardLRIGTeam.DAWN_CHOIR);
        setDescription("@C: All of your <<Feather>> SIGNI get +1000 power.");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        // The initializer block runs when the instance is built, so the constant ability is
        // registered once for each indexed instance; the filter is checked against each card, and
        // each match gets the PowerModifier.
        return new IndexedInstance(cardId) {
            {
                // All of your <<Feather>> SIGNI get +1000 power
                registerConstantAbility(new TargetFilter().own().SIGNI().custom(cardIndex -> isSIGNIClass(cardIndex, CardSIGNIClass.FEATHER)), new PowerModifier(1000));
            }
        };
    }
}
