package open.batoru.data.ability.events;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * A card is chosen as the target of an ability or a cost.
 */
public final class EventTarget extends GameEvent
{
    /**
     * @param roleTargeting the player who chose the target (no reader of the event needs it).
     */
    public EventTarget(final CardIndex target, final CardIndex source, final Ability sourceAbility, final AbilityCost sourceCost,
        final Game.GamePlayerRole roleTargeting)
    {
        super(GameConst.GameEventId.TARGET, target, source, sourceAbility, sourceCost);
    }
}
