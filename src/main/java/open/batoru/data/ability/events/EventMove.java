package open.batoru.data.ability.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * A card moves to another location (its previous location is the location of {@link #getCaller()}).
 */
public final class EventMove extends GameEvent
{
    /**
     * @param destination the location the card moves to (no reader of the event needs it).
     */
    public EventMove(final CardIndex caller, final CardIndex source, final Ability sourceAbility, final AbilityCost sourceCost,
        final GameConst.CardLocation destination)
    {
        super(GameConst.GameEventId.MOVE, caller, source, sourceAbility, sourceCost);
    }
}
