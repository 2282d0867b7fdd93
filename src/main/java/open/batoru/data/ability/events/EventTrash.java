/*
 * Reports that a card was put into the trash. The cost slot lets a reaction tell a card trashed to
 * pay a cost from one trashed by an effect.
 */
package open.batoru.data.ability.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * A card is put into the trash.
 */
public final class EventTrash extends GameEvent
{
    public EventTrash(final CardIndex caller, final CardIndex source, final Ability sourceAbility, final AbilityCost sourceCost)
    {
        super(GameConst.GameEventId.TRASH, caller, source, sourceAbility, sourceCost);
    }
}
