package open.batoru.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The image sets (card numbers) a card is printed as: the primary one first,
 * then its other prints, each with the way its picture is masked.
 */
public class CardDataImageSet {

    /**
     * How the picture of an image set is treated.
     */
    public enum MaskType {
        /** A plain picture. */
        IGNORE,
        /** A portrait card whose picture is printed sideways. */
        VERTICAL,
        /** Another number for the same print: the picture of the primary image set is shown. */
        DUPLICATE,
        /** The back face of a double-faced card; its picture file drops the leading letter. */
        DOUBLE_FACED_UR
    }

    private final List<String> imageSets = new ArrayList<>();
    private final List<MaskType> maskTypes = new ArrayList<>();

    public CardDataImageSet(String primaryImageSet) {
        addImageSet(primaryImageSet, MaskType.IGNORE);
    }

    /**
     * Adds another print of the card.
     */
    public void addImageSet(String imageSet, MaskType maskType) {
        imageSets.add(imageSet);
        maskTypes.add(maskType);
    }

    public String getPrimaryImageSet() {
        return imageSets.getFirst();
    }

    public List<String> getImageSets() {
        return Collections.unmodifiableList(imageSets);
    }

    /**
     * @return The mask type of one of these image sets, IGNORE for any other
     */
    public MaskType getMaskType(String imageSet) {
        int index = imageSets.indexOf(imageSet);
        return index != -1 ? maskTypes.get(index) : MaskType.IGNORE;
    }
}
