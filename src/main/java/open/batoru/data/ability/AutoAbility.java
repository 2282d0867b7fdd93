package open.batoru.data.ability;

import open.batoru.core.gameplay.GameConst;

/**
 * An automatic ability: it triggers whenever an event of its kind happens while its card is in an active
 * location and its condition (given the caller of the event) is met.
 */
public class AutoAbility extends TriggerAbility
{
    /**
     * @param eventId the kind of event that triggers the ability.
     * @param effect the effect, given the caller of the event.
     */
    public AutoAbility(final GameConst.GameEventId eventId, final AbilityEffectWithSource effect)
    {
        super(eventId);
        setEffect(effect);
    }

    /**
     * @param eventId the kind of event that triggers the ability.
     * @param effect the effect.
     */
    public AutoAbility(final GameConst.GameEventId eventId, final AbilityEffectNoSource effect)
    {
        super(eventId);
        setEffect(effect);
    }
}
