package open.batoru.data.ability.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;

/**
 * A face-down SIGNI blooms (is flipped face up by an effect).
 */
public final class EventBloom extends GameEvent
{
    public EventBloom(final CardIndex caller)
    {
        super(GameConst.GameEventId.BLOOM, caller, null, null, null);
    }
}
