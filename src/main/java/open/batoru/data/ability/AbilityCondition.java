package open.batoru.data.ability;

/**
 * Holds the states an ability condition can be in.
 */
public final class AbilityCondition
{
    /**
     * The state of a condition.
     */
    public enum ConditionState
    {
        /** The condition is met. */
        OK,
        /** The ability may be used, but its condition is not met: the player is warned. */
        WARN,
        /** The condition is not met: the ability does not work. */
        BAD
    }

    private AbilityCondition()
    {
    }
}
