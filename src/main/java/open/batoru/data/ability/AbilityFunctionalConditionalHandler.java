package open.batoru.data.ability;

/**
 * A test on an ability.
 */
@FunctionalInterface
public interface AbilityFunctionalConditionalHandler
{
    boolean handle(Ability ability);
}
