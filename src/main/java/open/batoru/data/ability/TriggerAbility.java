package open.batoru.data.ability;

import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.events.GameEvent;

/**
 * An ability triggered by a game event: when the event happens, the ability waits in its owner's effect
 * bucket and resolves once the current resolution is over.
 */
public abstract class TriggerAbility extends Ability
{
    protected TriggerAbility(final GameConst.GameEventId eventId)
    {
        setActiveEvent(eventId);
    }

    /**
     * @param event an event.
     * @return <code>true</code> if the event happened to the source card of this ability.
     */
    protected final boolean isCalledBySource(final GameEvent event)
    {
        return event.getCallerCardIndex() == getSourceCardIndex();
    }
}
