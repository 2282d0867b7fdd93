/*
 * Checks rules of the shipped card catalog loaded through CardLoader: the search filter's cost
 * range and keyword filter, how a deck splits its cards, and the HTML built from card text. Two
 * tests build cards of their own through anonymous subclasses to check how nested ability text and
 * the craft mark are handled. The tests that render descriptions start the JavaFX toolkit and the
 * settings first.
 */
package open.batoru.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;
import open.batoru.Settings;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.Deck;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardLoader;
import open.batoru.data.ability.Ability;

class CatalogRulesTest {

    /**
     * Turns the filter's results into primary image sets, so the assertions can compare card
     * codes.
     */
    private static List<String> imageSets(SearchFilter filter) {
        return filter.getResults().stream().map(card -> card.getImageSets().getPrimaryImageSet()).toList();
    }

    @Test
    void costRangeLeavesOutSIGNIAndCardsOutsideIt() {
        SearchFilter filter = new SearchFilter();
        // Setting the lower and upper bound to the same value keeps only cards whose cost is
        // exactly 2.
        filter.filterCostLower(2);
        filter.filterCostHigher(2);
        List<String> found = imageSets(filter);
        assertTrue(found.contains("OB01-006")); // ARTS costing WW
        assertFalse(found.contains("OB01-016")); // spell costing W
        assertTrue(found.stream().map(CardLoader::getCardByImageSet).noneMatch(card -> card.getType().name().equals("SIGNI")));
    }

    @Test
    void keywordFilterIncludesOrExcludes() {
        SearchFilter filter = new SearchFilter();
        SearchFilter.AdvancedKeywordFilter lifeBurst = new SearchFilter.AdvancedKeywordFilter("~#", null);
        filter.applyKeywordFilter(lifeBurst);
        List<String> with = imageSets(filter);
        // Flipping the flag on the same filter object changes the next getResults without applying
        // the filter again. The sum check proves every card lands in exactly one of the two lists.
        lifeBurst.isInverted = true;
        List<String> without = imageSets(filter);
        assertTrue(with.contains("OB01-016"));
        assertFalse(without.contains("OB01-016"));
        assertEquals(CardLoader.getCards().size(), with.size() + without.size());
        filter.clearKeywordFilter();
        assertEquals(CardLoader.getCards().size(), filter.getResults().size());
    }

    @Test
    void deckSplitsMainAndLRIGAndRefusesUnknownImageSets() {
        Deck deck = new Deck(new File("any.deck"));
        // An unknown image set gives -1. For the others, the returned values match each card's
        // position in its part of the deck: OB01-010 and OB01-017 get 0 and 1 in the main deck,
        // and OB01-001 gets 0 in its own part. The full list shows main deck cards first.
        assertEquals(-1, deck.addCard("XX00-000"));
        assertEquals(0, deck.addCard("OB01-010"));
        assertEquals(0, deck.addCard("OB01-001"));
        assertEquals(1, deck.addCard("OB01-017"));
        assertEquals(List.of("OB01-010", "OB01-017"), deck.getDeckList(Deck.DeckType.MAIN));
        assertEquals(List.of("OB01-010", "OB01-017", "OB01-001"), deck.getDeckList());
        assertTrue(Deck.isMainDeckCard(CardLoader.getCardByImageSet("OB01-016")));
        assertFalse(Deck.isMainDeckCard(CardLoader.getCardByImageSet("OB01-006")));
    }

    @Test
    void descriptionOfShippedCardIsFormatted() throws Exception {
        // Rendering needs the toolkit and the settings to be started, so both are set up before
        // the description is parsed.
        FXTestSupport.startToolkit(); // the icons come from the image cache
        Settings.INSTANCE.init();
        Card card = CardLoader.getCardByImageSet("OB01-016");
        String html = DescriptionParser.DEFAULT.parseDescription(card, true);
        assertTrue(html.startsWith("<body"));
        assertTrue(html.contains("Draw two cards.<br>"));
        // the life burst token opens a block closed by @@
        assertTrue(html.contains("Life Burst</b>: Draw one card.</div>"));
    }

    @Test
    void abilityNestedTwiceKeepsItsText() {
        // The instance initializer sets text with two nested blocks, each opened by @> and closed
        // by @@. The overridden instance registers one ability, so the ability list has an entry
        // to receive the text.
        Card card = new Card("XX00-024", "Nested", CardConst.CardType.SIGNI) {
            {
                setDescription("@A: It gains @>@C: It gets @>+1000@@ power.@@");
            }

            @Override
            protected IndexedInstance newIndexedInstance(int cardId) {
                return new IndexedInstance(cardId) {
                    {
                        registerLifeBurstAbility(() -> {});
                    }
                };
            }
        };
        Card.IndexedInstance instance = card.createIndexedInstance(0);
        DescriptionParser.assignCardAbilityDescriptions(new CardIndex(GameConst.CardLocation.HAND) {
            @Override
            public Card getCardReference() {
                return card;
            }

            @Override
            public Card.IndexedInstance getIndexedInstance() {
                return instance;
            }
        });
        Ability ability = instance.getAbilityList().getFirst();
        // Index 0 is the outer block, which still holds the inner markers; index 1 is only the
        // innermost text.
        assertEquals("@C: It gets @>+1000@@ power.@@", ability.getNestedAbilityDescription(0));
        assertEquals("+1000", ability.getNestedAbilityDescription(1));
    }

    @Test
    void craftCardTextStartsWithItsMark() throws Exception {
        FXTestSupport.startToolkit();
        Settings.INSTANCE.init();
        Card card = new Card("XX00-028", "Crafted", CardConst.CardType.SPELL) {
            {
                // FLAG_CRAFT makes isCraft true, and the rendered text then begins with the bold
                // mark followed by two line breaks.
                setCardFlags(FLAG_CRAFT);
                setDescription("Draw one card.");
            }
        };
        assertTrue(card.isCraft());
        assertTrue(DescriptionParser.DEFAULT.parseDescription(card, true).contains("<b>[Craft]</b><br><br>Draw one card."));
    }
}
