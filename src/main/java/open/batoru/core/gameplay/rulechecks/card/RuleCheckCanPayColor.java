package open.batoru.core.gameplay.rulechecks.card;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.rulechecks.CardRuleCheckData;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.RuleCheckData;
import open.batoru.core.gameplay.rulechecks.StateRuleCheck;
import open.batoru.data.CardConst;

/**
 * The card rulecheck telling whether a card (in the ENER zone) may pay for a colour of a cost. Its generic data is
 * the {@link CardConst.CardColor} to pay. By default any card pays for colorless, and a card pays for each of its
 * colours.
 */
public final class RuleCheckCanPayColor extends StateRuleCheck {

    /**
     * Creates an instance with the colour rule as its default.
     */
    public RuleCheckCanPayColor() {
        super(RuleCheckCanPayColor::checkColor);
    }

    private static RuleCheck.RuleCheckState checkColor(RuleCheckData data) {
        final CardIndex cardIndex = ((CardRuleCheckData) data).getCardIndex();
        final CardConst.CardColor color = (CardConst.CardColor) data.getGenericData(0);
        if (color == CardConst.CardColor.COLORLESS) return RuleCheck.RuleCheckState.OK;

        return cardIndex != null && cardIndex.getIndexedInstance() != null &&
                cardIndex.getIndexedInstance().getColor().getValue().contains(color)
                ? RuleCheck.RuleCheckState.OK : RuleCheck.RuleCheckState.BLOCK;
    }
}
