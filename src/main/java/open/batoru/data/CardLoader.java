package open.batoru.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import open.batoru.data.cards.*;

/**
 * The card set of the program: one object of each card, found by any of its
 * image sets.
 */
public final class CardLoader {

    private static List<Card> cards;
    private static final Map<String, Card> cardsByImageSet = new HashMap<>();

    /**
     * Loads the card set. The other methods load it on first use too.
     */
    public static synchronized void load() {
        if (cards != null)
            return;
        List<Card> list = List.of(
                new OB01_001(), new OB01_002(), new OB01_003(), new OB01_004(), new OB01_005(),
                new OB01_006(), new OB01_007(), new OB01_008(), new OB01_009(), new OB01_010(),
                new OB01_011(), new OB01_012(), new OB01_013(), new OB01_014(), new OB01_015(),
                new OB01_016(), new OB01_017());
        for (Card cardObject : list)
            for (String imageSet : cardObject.getImageSets().getImageSets())
                cardsByImageSet.put(imageSet, cardObject);
        cards = list;
    }

    /**
     * @return Every card, in the order of the catalog
     */
    public static List<Card> getCards() {
        load();
        return cards;
    }

    /**
     * @return The card printed with this image set, or null
     */
    public static Card getCardByImageSet(String imageSet) {
        load();
        return imageSet != null ? cardsByImageSet.get(imageSet) : null;
    }

    /**
     * @return How the picture of this image set is masked; IGNORE for unknown ones
     */
    public static CardDataImageSet.MaskType getImageSetMaskType(String imageSet) {
        Card cardObject = getCardByImageSet(imageSet);
        return cardObject != null ? cardObject.getImageSets().getMaskType(imageSet) : CardDataImageSet.MaskType.IGNORE;
    }

    private CardLoader() {}
}
