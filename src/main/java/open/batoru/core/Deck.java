package open.batoru.core;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardLoader;

/**
 * A deck read from a {@code .deck} file (one image set a line): the main deck
 * (SIGNI and spells) and the LRIG deck (everything else).
 */
public class Deck {

    public enum DeckType {
        MAIN,
        LRIG
    }

    public enum DeckPosition {
        TOP,
        BOTTOM
    }

    private final File sourceFile;
    /**
     * Every type gets a list in the constructor, so get never returns null; EnumMap iterates MAIN
     * before LRIG.
     */
    private final Map<DeckType, List<String>> parts = new EnumMap<>(DeckType.class);

    /**
     * Creates an empty deck for a file; {@link open.batoru.Settings#loadDeckCards}
     * reads its cards.
     */
    public Deck(File sourceFile) {
        this.sourceFile = sourceFile;
        for (DeckType deckType : DeckType.values())
            parts.put(deckType, new ArrayList<>());
    }

    public File getSourceFile() {
        return sourceFile;
    }

    public String getSourceFileName() {
        return sourceFile.getName();
    }

    /**
     * @return True for the card types of the main deck
     */
    public static boolean isMainDeckCard(Card cardObject) {
        return cardObject.getType() == CardConst.CardType.SIGNI || cardObject.getType() == CardConst.CardType.SPELL;
    }

    /**
     * Adds a card to the part of the deck it belongs to.
     *
     * @return The card's index in that part, or -1 if no card has this image set
     * (or it is a token)
     */
    public int addCard(String imageSet) {
        Card cardObject = CardLoader.getCardByImageSet(imageSet);
        // Unknown image sets and tokens return -1 and leave the deck unchanged.
        if (cardObject == null || cardObject.getType() == CardConst.CardType.TOKEN)
            return -1;
        List<String> part = parts.get(isMainDeckCard(cardObject) ? DeckType.MAIN : DeckType.LRIG);
        part.add(imageSet);
        // This is the index within the card's part: the third main deck card returns 2.
        return part.size() - 1;
    }

    /**
     * Removes one copy of a card.
     *
     * @return True if the deck held it
     */
    public boolean removeCard(String imageSet) {
        // Searches the main deck first. remove takes only the first equal entry, so one call
        // removes one copy.
        for (List<String> part : parts.values())
            if (part.remove(imageSet))
                return true;
        return false;
    }

    /**
     * @return The image sets of the whole deck, main deck first
     */
    public List<String> getDeckList() {
        // A new list on each call; changing it does not change the deck.
        List<String> list = new ArrayList<>(parts.get(DeckType.MAIN));
        list.addAll(parts.get(DeckType.LRIG));
        return list;
    }

    /**
     * @return The image sets of one part of the deck
     */
    public List<String> getDeckList(DeckType deckType) {
        // An unmodifiable copy, not a view of the deck.
        return List.copyOf(parts.get(deckType));
    }
}
