/*
 * Pays by downing the ability's own source card. canBePaid requires that card to exist, be on the
 * field and not be downed yet. The card's CAN_BE_DOWNED rule check must also not return BLOCK for
 * this ability and cost.
 */
package open.batoru.data.ability.cost;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionDown;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;

/**
 * A cost paid by downing the source card.
 */
public class DownCost extends AbilityCost
{
    @Override
    public boolean canBePaid()
    {
        final CardIndex cardIndex = getSourceCardIndex();
        return cardIndex != null && cardIndex.getIndexedInstance() != null && GameConst.CardLocation.isOnField(cardIndex.getLocation()) &&
            !cardIndex.isDowned() && cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_DOWNED)
                .check(cardIndex, cardIndex, getSourceAbility(), this) != RuleCheck.RuleCheckState.BLOCK;
    }

    @Override
    protected void pay()
    {
        // The down action is queued without calling canBePaid again, so callers check it first.
        addAction(new ActionDown(getSourceCardIndex()));
    }
}
