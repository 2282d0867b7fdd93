package open.batoru.data.ability;

import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.events.GameEvent;

/**
 * The Life Burst of a card: it triggers when the card is crushed from its owner's life cloth, and its owner
 * may use it.
 */
public class LifeBurstAbility extends TriggerAbility
{
    public LifeBurstAbility(final AbilityEffectNoSource effect)
    {
        super(GameConst.GameEventId.CRUSH);
        setEffect(effect);
        getFlags().addValue(FLAG_ANY_LOCATION);
    }

    @Override
    public boolean isActiveDuringEvent(final GameEvent event)
    {
        return super.isActiveDuringEvent(event) && isCalledBySource(event);
    }
}
