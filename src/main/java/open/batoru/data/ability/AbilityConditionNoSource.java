package open.batoru.data.ability;

/**
 * A condition of an ability that does not need a card to be checked.
 */
@FunctionalInterface
public interface AbilityConditionNoSource
{
    /**
     * @return the state of the condition right now.
     */
    AbilityCondition.ConditionState getState();
}
