package open.batoru.data.ability;

import open.batoru.core.gameplay.CardIndex;

/**
 * The effect of an ability that receives the card that caused it (the caller of the triggering event).
 */
@FunctionalInterface
public interface AbilityEffectWithSource
{
    /**
     * Runs the effect.
     * @param caller the card the triggering event happened to.
     */
    void handle(CardIndex caller);
}
