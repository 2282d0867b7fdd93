/*
 * Defines a white spell card whose per-game instance registers two effects: casting it draws two
 * cards, and its life burst draws one.
 */
package open.batoru.data.cards;

import open.batoru.data.Card;
import open.batoru.data.CardConst.*;

/**
 * Gentle Gale: spell with a life burst.
 */
public class OB01_016 extends Card {

    public OB01_016() {
        super("OB01-016", "Gentle Gale", CardType.SPELL);
        setColor(CardColor.WHITE);
        setCost("W");
        setDescription("Draw two cards.\n~#: Draw one card.@@");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        // Each copy of the card in a game gets its own anonymous instance, and its initializer
        // block registers both abilities as soon as that instance is built.
        return new IndexedInstance(cardId) {
            {
                registerSpellAbility(() -> draw(2));
                registerLifeBurstAbility(() -> draw(1));
            }
        };
    }
}
