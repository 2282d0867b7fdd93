package open.batoru.data.ability;

import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.events.GameEvent;

/**
 * An action ability: its owner activates it (by default in their main phase) by paying its cost;
 * activating it is the {@link GameConst.GameEventId#ABILITY} event of this very ability.
 */
public class ActionAbility extends Ability
{
    public ActionAbility(final AbilityCost cost, final AbilityEffectNoSource effect)
    {
        this(new AbilityCostList(cost), effect);
    }

    public ActionAbility(final AbilityCostList costList, final AbilityEffectNoSource effect)
    {
        setEffect(effect);
        setCost(costList);
        setActiveEvent(GameConst.GameEventId.ABILITY);
        getFlags().addValue(FLAG_SOURCE_BOUND);
    }

    @Override
    public boolean isActiveDuringEvent(final GameEvent event)
    {
        return event.getSourceAbility() == this && super.isActiveDuringEvent(event);
    }
}
