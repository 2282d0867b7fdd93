package open.batoru.data.cards;

import open.batoru.data.Card;
import open.batoru.data.CardConst.*;

/**
 * Aria: the level 0 LRIG the sample deck starts with.
 */
public class OB01_001 extends Card {

    public OB01_001() {
        super("OB01-001", "Aria", CardType.LRIG);
        setColor(CardColor.WHITE);
        setLRIGType(CardLRIGType.ARIA);
        setLRIGTeam(CardLRIGTeam.DAWN_CHOIR);
    }
}
