package open.batoru.data.ability;

import open.batoru.core.gameplay.CardIndex;

/**
 * A condition of an ability checked against a card (the source card, or the caller of an event).
 */
@FunctionalInterface
public interface AbilityConditionWithSource
{
    /**
     * @param cardIndex the card to check.
     * @return the state of the condition for that card.
     */
    AbilityCondition.ConditionState getState(CardIndex cardIndex);
}
