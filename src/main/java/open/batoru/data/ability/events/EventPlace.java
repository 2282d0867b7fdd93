package open.batoru.data.ability.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;

/**
 * A SIGNI is placed in a SIGNI zone (put onto the field, or moved to another zone).
 */
public final class EventPlace extends GameEvent
{
    public EventPlace(final CardIndex caller, final CardIndex source, final Ability sourceAbility)
    {
        super(GameConst.GameEventId.PLACE, caller, source, sourceAbility, null);
    }
}
