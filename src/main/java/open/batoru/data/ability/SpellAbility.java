/*
 * Check-zone ability started by the USE_SPELL event. When it ends, a card still in the check zone
 * is queued either for trashing or, with state 8 set, for exclusion. State 512 is cleared after
 * the trash completes, or straight away when the card has left the check zone. Craft cards take
 * their use timing from the card's flags on init.
 */
package open.batoru.data.ability;

import java.util.Optional;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionExclude;
import open.batoru.core.gameplay.actions.ActionTrash;

public class SpellAbility extends CheckZoneAbility
{
	public SpellAbility(AbilityEffectNoSource effect)
	{
		this(null, effect);
	}
	public SpellAbility(CheckZoneFunctionalHandler handlerPreTarget, AbilityEffectNoSource effect)
	{
		super(handlerPreTarget, effect);
		
		setActiveEvent(GameConst.GameEventId.USE_SPELL);
	}
	
	// Ability
	
	@Override
	public void onAbilityEnd()
	{
		// Skips all cleanup when the card has no indexed instance.
		if(getSourceCardIndex().getIndexedInstance() != null)
		{
			if(getSourceCardIndex().getLocation() == GameConst.CardLocation.CHECK_ZONE)
			{
				if(!getSourceCardIndex().getIndexedInstance().isState(8))
				{
					// Usual SPELL trash
					ActionTrash action = new ActionTrash(getSourceCardIndex());
					
					// Clearing state 512 is deferred to the trash action's completion, so the flag
					// is still set while the trash is pending.
					if(getSourceCardIndex().getIndexedInstance().isState(512))
					{
						action.setOnActionCompleted(() ->
								getSourceCardIndex().getIndexedInstance().getCardStateFlags().removeValue(512));
					}
					
					Game.getCurrentGame().getActionQueue().addAction(action);
				}
				else Game.getCurrentGame().getActionQueue().addAction(new ActionExclude(getSourceCardIndex())); // Excluded instead of trashed
			}
			else if(getSourceCardIndex().getIndexedInstance().isState(512))
				getSourceCardIndex().getIndexedInstance().getCardStateFlags().removeValue(512);
		}
		
		super.onAbilityEnd();
	}
	
	@Override
	public void onAbilityInit()
	{
		// Only craft cards override the use timing; other spells keep the timing they already
		// have.
		if(getSourceCardIndex().getCardReference().isCraft())
			setActiveUseTiming(getSourceCardIndex().getIndexedInstance().getUseTimingFlags().getValue());
		
		super.onAbilityInit();
	}

	// Helpers

	public static Optional<SpellAbility> findSpellAbility(CardIndex cardIndex)
	{
		// Returns the first SpellAbility in the card's ability list order, or an empty Optional if
		// there is none.
		return cardIndex.getIndexedInstance().getAbilityList().stream().filter(SpellAbility.class::isInstance)
				.findFirst().map(SpellAbility.class::cast);
	}
}
