package open.batoru.data.ability.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * An event that an attack can cause (as well as an effect): without a source ability, it was caused by
 * the attack of its source card.
 */
public abstract class PostAttackGameEvent extends GameEvent
{
    protected PostAttackGameEvent(final GameConst.GameEventId id, final CardIndex caller, final CardIndex source, final Ability sourceAbility, final AbilityCost sourceCost)
    {
        super(id, caller, source, sourceAbility, sourceCost);
    }
}
