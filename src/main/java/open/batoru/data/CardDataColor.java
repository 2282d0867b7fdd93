package open.batoru.data;

import java.util.List;

/**
 * The modifiable colours of a card. Added colours join the base ones; a card
 * that has any other colour is no longer colourless.
 */
public class CardDataColor extends CardDataList<CardConst.CardColor, CardDataColor> {

    public CardDataColor(List<CardConst.CardColor> colors) {
        super(colors);
    }

    @Override
    protected List<CardConst.CardColor> computeValue(List<CardConst.CardColor> baseValue, List<CardConst.CardColor> addedValues) {
        if (addedValues.isEmpty())
            return baseValue;
        List<CardConst.CardColor> colors = super.computeValue(baseValue, addedValues);
        if (colors.size() > 1)
            colors.remove(CardConst.CardColor.COLORLESS);
        return colors;
    }
}
