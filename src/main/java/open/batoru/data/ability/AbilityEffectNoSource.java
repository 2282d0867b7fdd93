package open.batoru.data.ability;

/**
 * The effect of an ability that does not need the card that caused it.
 */
@FunctionalInterface
public interface AbilityEffectNoSource
{
    /**
     * Runs the effect.
     */
    void handle();
}
