package open.batoru.data.ability;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.ability.modifiers.ConstantModifier;

/**
 * A constant ability whose modifiers apply to every card its filter finds (e.g. "your other SIGNI get ..."),
 * instead of its source card. Cards entering or leaving the filter gain or lose the modifiers at each update.
 */
public class ConstantAbilityShared extends ConstantAbility
{
    private TargetFilter filter;

    /**
     * @param filter the cards the modifiers apply to.
     * @param listModifiers the modifiers.
     */
    public ConstantAbilityShared(final TargetFilter filter, final ConstantModifier... listModifiers)
    {
        super(listModifiers);
        this.filter = filter;
    }

    @Override
    public void onAbilityInit()
    {
        // The filter sees the owners from the point of view of the source card
        filter.setSourceAbility(this);
        super.onAbilityInit();
    }

    @Override
    public void update()
    {
        processLastEnabledTimestamp();

        final boolean masterState = isActivated() && getConditionState(getSourceCardIndex()) != AbilityCondition.ConditionState.BAD;
        TargetFilter.setDefaultSources(getSourceCardIndex(), this);
        final List<CardIndex> targets = masterState ? filter.getExportedData(true) : List.of();

        for (final ConstantModifier modifier : getListModifiers())
        {
            // Cards that left the filter (or whose own condition failed) lose the modifier
            for (final CardIndex cardIndex : new ArrayList<>(modifier.getAffectedCards()))
            {
                if (!targets.contains(cardIndex) || cardIndex.getIndexedInstance() == null ||
                    modifier.getCondition().getState(cardIndex) == AbilityCondition.ConditionState.BAD)
                {
                    modifier.disable(cardIndex);
                }
            }

            for (final CardIndex cardIndex : targets)
            {
                if (cardIndex == null || cardIndex.getIndexedInstance() == null ||
                    modifier.getCondition().getState(cardIndex) == AbilityCondition.ConditionState.BAD)
                {
                    continue;
                }

                if (modifier.getLastState(cardIndex) && modifier.shouldForceUpdate(cardIndex))
                {
                    modifier.disable(cardIndex);
                }
                modifier.enable(cardIndex);
            }
        }
    }

    @Override
    public void disable()
    {
        if (getListModifiers() != null)
        {
            for (final ConstantModifier modifier : getListModifiers())
            {
                new ArrayList<>(modifier.getAffectedCards()).forEach(modifier::disable);
            }
        }
        super.disable();
    }

    @Override
    public void dispose()
    {
        filter = null;
        super.dispose();
    }
}
