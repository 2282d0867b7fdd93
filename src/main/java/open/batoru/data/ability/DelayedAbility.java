/*
 * Wraps a sourceless effect as an ability tied to the delayed-ability event, which reacts only to
 * events whose source ability is this same instance.
 */
package open.batoru.data.ability;

import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.events.GameEvent;

public class DelayedAbility extends Ability
{
	public DelayedAbility(AbilityEffectNoSource effect)
	{
		setEffect(effect);
		setActiveEvent(GameConst.GameEventId.ABILITY_DELAYED);
		getFlags().addValue(FLAG_ANY_LOCATION | FLAG_PERSISTENT);
		
		setOnAbilityInit(() -> {
			if(getSourceAttachAbility() instanceof ModalAbility)
				setNestedDescriptionOffset(-1);
		});
	}
	
	@Override
	public boolean isActiveDuringEvent(GameEvent event)
	{
		// The identity check stops each delayed ability from firing on another instance's
		// ABILITY_DELAYED event.
		return super.isActiveDuringEvent(event) && event.getSourceAbility() == this;
	}
}
