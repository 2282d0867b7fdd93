/*
 * Defines a white spell that searches the deck for a card by name, reveals what was found, adds it
 * to the hand and then shuffles the deck; its preview also shows one linked image set.
 */
package open.batoru.data.cards;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.Card;
import open.batoru.data.CardConst.*;
import open.batoru.data.DataTable;

/**
 * Windup Repair: spell that looks for a named card, shown beside its preview.
 */
public class OB01_017 extends Card {

    public OB01_017() {
        super("OB01-017", "Windup Repair", CardType.SPELL);
        setColor(CardColor.WHITE);
        setCost("WX");
        setLinkedImageSets("OB01-013");
        setDescription("Search your deck for one `Clockwork Sparrow`, reveal it and add it to your hand. Then shuffle your deck.");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        return new IndexedInstance(cardId) {
            {
                registerSpellAbility(() -> {
                    // The one result table feeds both reveal and addToHand, so the cards shown are
                    // exactly the ones moved to the hand.
                    DataTable<CardIndex> data = searchDeck(new TargetFilter().withName("Clockwork Sparrow"));
                    reveal(data);
                    addToHand(data);
                    // Shuffling comes last, after the found card has already left the deck.
                    shuffleDeck();
                });
            }
        };
    }
}
