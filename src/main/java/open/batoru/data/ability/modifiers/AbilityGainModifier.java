package open.batoru.data.ability.modifiers;

/**
 * Gives a new ability to each card it is applied to (a player ability led by one shows no nested
 * description). No card of the set has one.
 */
public abstract class AbilityGainModifier extends ConstantModifier
{
}
