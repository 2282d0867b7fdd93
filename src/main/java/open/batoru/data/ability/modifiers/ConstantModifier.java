package open.batoru.data.ability.modifiers;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.Disposable;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCondition;
import open.batoru.data.ability.AbilityConditionWithSource;

/**
 * One change made by a constant ability to a card (or to its player) while the ability works.
 * The modifier remembers the cards it is applied to, so it can be applied to several cards at once
 * and removed from each of them.
 */
public abstract class ConstantModifier implements Disposable
{
    private Ability sourceAbility;
    private final AbilityConditionWithSource condition = cardIndex -> AbilityCondition.ConditionState.OK;
    private final List<CardIndex> affectedCards = new ArrayList<>();

    /**
     * @return the priority of this modifier: constant abilities with modifiers of a higher priority are
     * updated first (e.g. modifiers giving abilities, before the abilities they give).
     */
    public int getPriority()
    {
        return 0;
    }

    public void setSourceAbility(final Ability sourceAbility)
    {
        this.sourceAbility = sourceAbility;
    }

    public Ability getSourceAbility()
    {
        return sourceAbility;
    }

    /**
     * @return the condition checked for each card, in addition to the condition of the ability.
     */
    public AbilityConditionWithSource getCondition()
    {
        return condition;
    }

    /**
     * @param cardIndex a card.
     * @return <code>true</code> if this modifier is applied to the card.
     */
    public boolean getLastState(final CardIndex cardIndex)
    {
        return affectedCards.contains(cardIndex);
    }

    /**
     * @return the cards this modifier is applied to.
     */
    public List<CardIndex> getAffectedCards()
    {
        return affectedCards;
    }

    /**
     * @param cardIndex a card this modifier is applied to.
     * @return <code>true</code> if the modifier must be removed and applied again to follow a change.
     */
    public boolean shouldForceUpdate(final CardIndex cardIndex)
    {
        return false;
    }

    /**
     * Applies this modifier to a card, if it isn't yet.
     */
    public final void enable(final CardIndex cardIndex)
    {
        if (cardIndex == null || affectedCards.contains(cardIndex))
        {
            return;
        }
        affectedCards.add(cardIndex);
        internalEnable(cardIndex);
        if (sourceAbility != null)
        {
            sourceAbility.callOnAbilityEnabledHandler(cardIndex);
        }
    }

    /**
     * Removes this modifier from a card, if it is applied to it.
     */
    public final void disable(final CardIndex cardIndex)
    {
        if (!affectedCards.remove(cardIndex))
        {
            return;
        }
        internalDisable(cardIndex);
        if (sourceAbility != null)
        {
            sourceAbility.callOnAbilityDisabledHandler(cardIndex);
        }
    }

    abstract void internalEnable(CardIndex cardIndex);

    abstract void internalDisable(CardIndex cardIndex);

    @Override
    public void dispose()
    {
        sourceAbility = null;
        affectedCards.clear();
    }
}
