package open.batoru.data.ability;

/**
 * An operation run for an ability.
 */
@FunctionalInterface
public interface AbilityFunctionalHandler
{
    void handle(Ability ability);
}
