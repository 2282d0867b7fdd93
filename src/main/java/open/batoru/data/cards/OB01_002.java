/*
 * Defines a white level 1 Aria LRIG with no abilities, limit 2 and a cost of one white ENER.
 */
package open.batoru.data.cards;

import open.batoru.data.Card;
import open.batoru.data.CardConst.*;

/**
 * Aria, First Verse: level 1 LRIG.
 */
public class OB01_002 extends Card {

    public OB01_002() {
        super("OB01-002", "Aria, First Verse", CardType.LRIG);
        setColor(CardColor.WHITE);
        setLevel(1);
        setLimit(2);
        // The cost string holds one character per ENER.
        setCost("W");
        setLRIGType(CardLRIGType.ARIA);
        setLRIGTeam(CardLRIGTeam.DAWN_CHOIR);
    }
}
