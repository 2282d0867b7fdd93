/*
 * Holds the requirements for using a card. Each requirement asks for a number of picks from the
 * targets matched by a filter. checkAllRequirements passes only when every filter has at least
 * that many valid targets, so an empty requirement list always passes and needs zero picks. The
 * rise, resona and grow factories narrow the caller's filter to the player's own cards, and rise
 * also tags it and adds type and limit checks.
 */
package open.batoru.data.ability;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.TransientCardGameAction;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.CardConst;
import open.batoru.game.PlayerField;
import open.batoru.ui.UI;

public class UseCondition
{
	private final UseRequirement[] requirements;
	
	@FunctionalInterface
	public interface UseConditionActionHandler
	{
		TransientCardGameAction getAction(CardIndex sourceCard);
	}
	
	public record UseRequirement(int picks, TargetFilter filter)
	{
		public static UseRequirement rise(int picks, TargetFilter filter)
		{
			// The hint is set on the caller's filter object itself.
			filter.setTargetHint(TargetFilter.TargetHint.RISE);
			
			// With no hint locations, or ones that include SIGNI_CENTER, own SIGNI are checked
			// against the field limit. Otherwise any own card whose type is exactly SIGNI
			// qualifies.
			if(filter.getHintLocationsData().isEmpty() ||
					filter.getHintLocationsData().contains(GameConst.CardLocation.SIGNI_CENTER))
			{
				return new UseRequirement(picks,
					filter
					.own()
					.SIGNI()
					.custom(cardIndex -> {
						// Cards with state 1024 can never be picked.
						if(cardIndex.getIndexedInstance().isState(1024)) return false;
						
						// Multiple picks skip the limit check
						if(picks > 1) return true;
						
						// The field is looked up through the UI for the source card's current
						// owner.
						PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(
								filter.getSourceCardIndex().getCurrentOwnerSafe());
						
						double sumFieldSIGNILimit = field.getSIGNILimitSum();
						double maxLimit = field.getLRIGZone().getTopCard().getCardIndex().getIndexedInstance().getLimit().getValue();
						
						// Replacing the target with the source must keep the total within the
						// LRIG's limit. With a sum of 9, a target using 2, a source using 3 and a
						// limit of 10, 9-2+3=10 passes; a source using 4 gives 11 and fails.
						return sumFieldSIGNILimit - cardIndex.getSIGNILimitConsumption() +
								filter.getSourceCardIndex().getSIGNILimitConsumption() <= maxLimit;
					})
				);
			}
			
			return new UseRequirement(picks, filter.own().custom(cardIndex ->
					cardIndex.getCardReference().getType() == CardConst.CardType.SIGNI));
		}
		
		public static UseRequirement resona(int picks, TargetFilter filter)
		{
			filter.setTargetHint(TargetFilter.TargetHint.RESONA);
			
			return new UseRequirement(picks, filter.own().SIGNI());
		}
		
		public static UseRequirement grow(int picks, TargetFilter filter)
		{
			return new UseRequirement(picks, filter.own());
		}
	}
	
	public UseCondition(UseRequirement... requirements)
	{
		this.requirements = requirements;
	}
	
	public UseRequirement getRequirement()
	{
		return getRequirement(0);
	}
	
	public UseRequirement getRequirement(int i)
	{
		// An index outside the array throws ArrayIndexOutOfBoundsException, as does
		// getRequirement() when there are no requirements.
		return requirements[i];
	}
	
	public int getTotalRequirements()
	{
		return requirements.length;
	}
	
	public int getTotalRequiredPicks()
	{
		int sum = 0;
		
		for(UseRequirement requirement : requirements)
			sum += requirement.picks;
		
		return sum;
	}
	
	public boolean checkAllRequirements()
	{
		for(UseRequirement requirement : requirements)
			if(requirement.filter.getValidTargetsCount() < requirement.picks) return false;
		
		return true;
	}
}
