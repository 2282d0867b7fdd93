/*
 * Check-zone ability started by the USE_PIECE event. On init it copies the card's current
 * use-timing flags into the ability's active use timing before base initialization. On end it
 * queues an exclude action if the card is still in the check zone. The canUseWithoutAssists flag
 * is only stored and reported here.
 */
package open.batoru.data.ability;

import java.util.Optional;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionExclude;

public class PieceAbility extends CheckZoneAbility
{
	private boolean canUseWithoutAssists;
	
	public PieceAbility(AbilityEffectNoSource effect)
	{
		this(null, effect);
	}
	public PieceAbility(CheckZoneFunctionalHandler handlerPreTarget, AbilityEffectNoSource effect)
	{
		super(handlerPreTarget, effect);
		
		setActiveEvent(GameConst.GameEventId.USE_PIECE);
	}
	
	public void setCanUseWithoutAssists(boolean set)
	{
		canUseWithoutAssists = set;
	}
	public boolean canUseWithoutAssists()
	{
		return canUseWithoutAssists;
	}
	
	// Ability

	@Override
	public void onAbilityInit()
	{
		// Reads the timing value at init time, so changes to the card's flags made earlier in the
		// game are taken into account.
		setActiveUseTiming(getSourceCardIndex().getIndexedInstance().getUseTimingFlags().getValue());
		
		super.onAbilityInit();
	}
	
	@Override
	public void onAbilityEnd()
	{
		// Exclude the PIECE if it is still in the check zone
		if(getSourceCardIndex().getLocation() == GameConst.CardLocation.CHECK_ZONE)
			Game.getCurrentGame().getActionQueue().addAction(new ActionExclude(getSourceCardIndex()));
		
		super.onAbilityEnd();
	}
	
	// Helpers

	public static Optional<PieceAbility> findPieceAbility(CardIndex cardIndex)
	{
		// Returns the first PieceAbility in the card's ability list order, or an empty Optional if
		// there is none.
		return cardIndex.getIndexedInstance().getAbilityList().stream().filter(PieceAbility.class::isInstance)
				.findFirst().map(PieceAbility.class::cast);
	}
}
