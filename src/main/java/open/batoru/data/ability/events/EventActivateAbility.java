package open.batoru.data.ability.events;

import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;

/**
 * An ability is activated: processing this event triggers that very ability (an action ability).
 */
public final class EventActivateAbility extends GameEvent
{
    public EventActivateAbility(final Ability ability)
    {
        super(GameConst.GameEventId.ABILITY, ability.getSourceCardIndex(), ability.getSourceCardIndex(), ability, null);
    }
}
