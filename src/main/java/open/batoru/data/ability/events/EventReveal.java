package open.batoru.data.ability.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;

/**
 * A card is revealed.
 */
public final class EventReveal extends GameEvent
{
    public EventReveal(final CardIndex caller, final CardIndex source, final Ability sourceAbility)
    {
        // Reports that a card was revealed, along with its source card and ability. The cost slot
        // is always null.
        super(GameConst.GameEventId.REVEAL, caller, source, sourceAbility, null);
    }
}
