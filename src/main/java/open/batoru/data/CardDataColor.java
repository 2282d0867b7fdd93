package open.batoru.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The modifiable colours of a card. Added colours join the base ones; a card
 * that has any other colour is no longer colourless.
 */
public class CardDataColor extends ModifiableVariable<CardConst.CardColor, List<CardConst.CardColor>, CardDataColor>
        implements CardData<CardConst.CardColor> {

    public CardDataColor(List<CardConst.CardColor> colors) {
        super(List.copyOf(colors));
    }

    @Override
    protected List<CardConst.CardColor> computeValue(List<CardConst.CardColor> baseValue, List<CardConst.CardColor> addedValues) {
        if (addedValues.isEmpty())
            return baseValue;
        List<CardConst.CardColor> colors = new ArrayList<>(baseValue);
        for (CardConst.CardColor color : addedValues)
            if (!colors.contains(color))
                colors.add(color);
        if (colors.size() > 1)
            colors.remove(CardConst.CardColor.COLORLESS);
        return colors;
    }

    @Override
    public CardConst.CardColor getPrimaryValue() {
        List<CardConst.CardColor> colors = getValue();
        return colors.isEmpty() ? null : colors.getFirst();
    }
}
