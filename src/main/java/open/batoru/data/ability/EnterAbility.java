package open.batoru.data.ability;

import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.events.GameEvent;

/**
 * An ability that triggers when its card enters the field. With a cost, its owner may pay it to use the ability.
 */
public class EnterAbility extends TriggerAbility
{
    public EnterAbility(final AbilityEffectNoSource effect)
    {
        super(GameConst.GameEventId.ENTER);
        setEffect(effect);
    }

    public EnterAbility(final AbilityCost cost, final AbilityEffectNoSource effect)
    {
        this(new AbilityCostList(cost), effect);
    }

    public EnterAbility(final AbilityCostList costList, final AbilityEffectNoSource effect)
    {
        this(effect);
        setCost(costList);
    }

    @Override
    public boolean isActiveDuringEvent(final GameEvent event)
    {
        return super.isActiveDuringEvent(event) && isCalledBySource(event);
    }
}
