package open.batoru.data.ability.cost;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionDown;
import open.batoru.core.gameplay.actions.ActionManualTargetCard;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceCard;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.DataTable;

/**
 * A cost paid by downing cards: the source card itself, or chosen cards of a filter.
 */
public class DownCost extends AbilityCost
{
    /**
     * Creates the cost of downing the source card.
     */
    public DownCost()
    {
    }

    /**
     * Creates the cost of downing chosen cards.
     * @param count the number of cards to down.
     * @param filter the cards that may be downed.
     */
    public DownCost(final int count, final TargetFilter filter)
    {
        super(count, count, filter, null);
        addCustomFilterCheck(this::canBeDowned);
    }

    private boolean canBeDowned(final CardIndex cardIndex)
    {
        return cardIndex != null && cardIndex.getIndexedInstance() != null && GameConst.CardLocation.isOnField(cardIndex.getLocation()) &&
            !cardIndex.isDowned() && cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_DOWNED)
                .check(cardIndex, getSourceCardIndex(), getSourceAbility(), this) != RuleCheck.RuleCheckState.BLOCK;
    }

    @Override
    public boolean canBePaid()
    {
        return getFilter() != null ? getFilter().getValidTargetsCount(true) >= getCostMinCount() : canBeDowned(getSourceCardIndex());
    }

    @Override
    protected void pay()
    {
        if (getFilter() == null)
        {
            addAction(new ActionDown(getSourceCardIndex()));
            return;
        }

        final GameAction<CardIndex> action = PlayerControl.isChoosingPlayer(getPayerRole()) ?
            new ActionManualTargetCard(getCostMinCount(), getCostMaxCount(), getFilter(), getCondition(), getChoiceLogic()) :
            new ActionPlayerChoiceCard(getFilter());
        addAction(action);

        final DataTable<CardIndex> data = action.getDataTable();
        if (data.get() == null)
        {
            return;
        }

        ActionDown prevAction = null;
        for (int i = 0; i < data.size(); i++)
        {
            final ActionDown actionDown = new ActionDown(data.get(i));
            actionDown.setAtOnce(prevAction, i, data.size());
            prevAction = actionDown;
            addAction(actionDown);
        }
    }
}
