/*
 * Builds a deck in the Deck Edit tab and checks that it survives a save and reload. A text search
 * must narrow the catalog to one card, whose primary image set goes into the main deck, and
 * OB01-001 is added to reach two copies in the LRIG deck. The deck list is then written to its
 * source file, reloaded through Settings and the tab, and compared with the original.
 */
package open.batoru.ui.deck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;
import open.batoru.Settings;
import open.batoru.catalog.SearchFilter;
import open.batoru.core.Deck;
import open.batoru.data.Card;
import open.batoru.ui.UI;

class DeckEditorTest {

    @Test
    void deckBuiltInTheTabIsSavedAndReadBack() throws Exception {
        FXTestSupport.startProgram();
        int mainBefore = Settings.INSTANCE.getCurrentDeck().getDeckList(Deck.DeckType.MAIN).size();
        Path deckFile = Path.of(FXTestSupport.onFX(() -> {
            UITabDeck tab = UI.getTabDeck();
            SearchFilter filter = tab.getCardCatalog().getSearchFilter();
            // The search must leave exactly one result.
            filter.filterText("gentle gale");
            List<Card> found = filter.getResults();
            assertEquals(1, found.size());
            // The image set added is the found card's primary one, so the main deck grows by one.
            tab.getDeckBuilder().addNewCardToDeck(found.getFirst().getImageSets().getPrimaryImageSet());
            tab.getDeckBuilder().addNewCardToDeck("OB01-001");
            filter.filterText("");
            return Settings.INSTANCE.getCurrentDeck().getSourceFile().getPath();
        }));
        Deck deck = Settings.INSTANCE.getCurrentDeck();
        assertEquals(mainBefore + 1, deck.getDeckList(Deck.DeckType.MAIN).size());
        assertEquals(2, deck.getDeckList(Deck.DeckType.LRIG).stream().filter("OB01-001"::equals).count());

        // the deck file holds one image set a line, as Settings.saveDeckFile writes it
        Files.write(deckFile, deck.getDeckList());
        FXTestSupport.onFX(() -> {
            Settings.INSTANCE.reloadDeck(Settings.DeckSource.EDIT);
            UI.getTabDeck().getDeckBuilder().reloadDeck();
            return null;
        });
        Deck reread = Settings.INSTANCE.getCurrentDeck();
        assertEquals(deck.getDeckList(), reread.getDeckList());
        // After the reload, the count of a card appearing five times checks that duplicate lines
        // are kept one by one.
        assertEquals(5, reread.getDeckList(Deck.DeckType.MAIN).stream().filter("OB01-016"::equals).count());
    }
}
