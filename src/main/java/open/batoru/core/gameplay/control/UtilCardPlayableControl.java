/*
 * Decides whether a player may play a given card now and returns a reason code instead of a
 * boolean. isPlayable reads the player's field from the UI and the top card of the LRIG zone, then
 * branches on card type. SIGNI and RESONA cards pass through card rule checks, level, use
 * conditions, SIGNI count, limit and a search for a usable zone. SPELL cards pass through a player
 * rule check, the spell's condition and its cost. checkUseRequirementResult handles one
 * use-condition requirement, and isZoneAvailable combines three player rule checks for a single
 * zone.
 */
package open.batoru.core.gameplay.control;

import java.util.Optional;

import open.batoru.core.Game;
import open.batoru.core.Game.GamePlayerRole;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst.CardLocation;
import open.batoru.core.gameplay.GameConst.SIGNIZonePosition;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck.RuleCheckState;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry.CardRuleCheckType;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry.PlayerRuleCheckType;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry.PlayerRuleValueType;
import open.batoru.core.gameplay.rulechecks.player.RuleCheckCanPlaceSIGNIOnZone;
import open.batoru.data.CardConst.CardLRIGType;
import open.batoru.data.CardConst.CardType;
import open.batoru.data.DataTable;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCondition.ConditionState;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.SpellAbility;
import open.batoru.data.ability.UseCondition;
import open.batoru.data.ability.UseCondition.UseRequirement;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.game.FieldZone;
import open.batoru.game.PlayerField;
import open.batoru.game.ZoneSIGNI;
import open.batoru.ui.UI;

public final class UtilCardPlayableControl
{
	/**
	 * Checks run in a fixed order and the first one that fails decides which value is returned, so
	 * one card can only ever report a single reason.
	 */
	public static enum PlayableResult
	{
		NOT_ALLOWED, ZONE_NO_AVAILABLE, LRIG_TYPE_MISMATCH, LRIG_EXCEED_LEVEL, LRIG_EXCEED_LIMIT, USE_CONDITION_FAIL, GENERIC_FAIL, OK
	}
	
	/**
	 * Passes a null location, which lets every SIGNI zone be tried.
	 */
	public static PlayableResult isPlayable(GamePlayerRole rolePlayerUser, CardIndex cardIndex, Ability sourceAbility)
	{
		return isPlayable(rolePlayerUser, cardIndex, sourceAbility, null);
	}
	
	/**
	 * A non-null newLocation limits the zone search to that one position.
	 */
	public static PlayableResult isPlayable(GamePlayerRole rolePlayerUser, CardIndex cardIndex, Ability sourceAbility, CardLocation newLocation)
	{
		final PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayerUser);
		
		// The LRIG type, level and limit of this card are what every later check compares against.
		final CardIndex cardIndexLRIG = field.getLRIGZone().getTopCard().getCardIndex();
		
		// Cards whose primary LRIG type is NO_LRIG_LIMIT skip the type match entirely.
		if(cardIndex.getIndexedInstance().getLRIGType().getPrimaryValue() != CardLRIGType.NO_LRIG_LIMIT &&
			!cardIndex.getIndexedInstance().getLRIGType().matches(cardIndexLRIG.getIndexedInstance().getLRIGType()))
			return PlayableResult.LRIG_TYPE_MISMATCH;
		
		switch(cardIndex.getCardReference().getType())
		{
			case RESONA:
			case SIGNI:
				// The move check always uses SIGNI_CENTER as its destination, whatever newLocation
				// is.
				if(cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckType.CAN_BE_NEWLY_PUT_ON_FIELD).
						check(cardIndex, sourceAbility) == RuleCheckState.BLOCK ||
					cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckType.CAN_BE_MOVED).
						check(cardIndex, sourceAbility, CardLocation.SIGNI_CENTER) == RuleCheckState.BLOCK)
					return PlayableResult.NOT_ALLOWED;
				
				// For example, a level 3 SIGNI under a level 2 LRIG returns LRIG_EXCEED_LEVEL.
				if(cardIndex.getIndexedInstance().getLevel().getValue().intValue() > cardIndexLRIG.getIndexedInstance().getLevel().getValue().intValue())
					return PlayableResult.LRIG_EXCEED_LEVEL;
				
				final UseCondition useCondition = cardIndex.getIndexedInstance().getUseCondition();
				
				// A RESONA with a use condition still falls through to the general checks below.
				// Any other card with a use condition returns from inside this block, so its
				// count, limit and zone checks run only inside checkUseRequirementResult.
				if(useCondition != null && cardIndex.getCardReference().getType() != CardType.RESONA)
				{
					for(int i = 0; i < useCondition.getTotalRequirements(); i++)
					{
						final UseRequirement requirement = useCondition.getRequirement(i);
						
						final PlayableResult result = checkUseRequirementResult(i == 0, requirement, newLocation, rolePlayerUser, cardIndex,
								sourceAbility, cardIndexLRIG, field);
						
						if(result != PlayableResult.OK)
							return result;
					}
					
					// Reached only when every requirement returned OK.
					return PlayableResult.OK;
				}
				
				// The +1 counts the card being played: with 3 SIGNI on field and a maximum of 3, 4
				// > 3 gives ZONE_NO_AVAILABLE.
				if((field.getSIGNICount(true) + 1) > Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayerUser).
						getRuleValue(PlayerRuleValueType.MAX_ALLOWED_SIGNI).getValue().intValue())
					return PlayableResult.ZONE_NO_AVAILABLE;
				
				// With a consumption of 1, a current sum of 4 and an LRIG limit of 5, 5 is not
				// above 5 and the check passes; a sum of 5 would give 6 and fail.
				if(cardIndex.getSIGNILimitConsumption() + field.getSIGNILimitSum() > cardIndexLRIG.getIndexedInstance().getLimit().getValue())
					return PlayableResult.LRIG_EXCEED_LIMIT;
				
				if(newLocation == null)
				{
					// The first empty zone that also passes isZoneAvailable is enough to return
					// OK.
					for(SIGNIZonePosition zonePosition : SIGNIZonePosition.values())
					{
						final ZoneSIGNI zoneSIGNI = field.getSIGNIZone(zonePosition);
						
						if(!FieldZone.isOccupied(zoneSIGNI) && isZoneAvailable(rolePlayerUser, cardIndex, sourceAbility, zoneSIGNI.getZoneLocation()))
							return PlayableResult.OK;
					}
				}
				else
				{
					final ZoneSIGNI zoneSIGNI = field.getSIGNIZone(SIGNIZonePosition.getSIGNIPositionByCardLocation(newLocation));
					
					if(!FieldZone.isOccupied(zoneSIGNI) && isZoneAvailable(rolePlayerUser, cardIndex, sourceAbility, zoneSIGNI.getZoneLocation()))
						return PlayableResult.OK;
				}
				
				// Reached when no zone is both empty and available.
				return PlayableResult.ZONE_NO_AVAILABLE;
			case SPELL:
				// The checks below do not consider LRIG level, limit or zones.
				if(Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayerUser).
						getRuleCheck(PlayerRuleCheckType.CAN_USE_SPELL).
						check(rolePlayerUser, cardIndex) == RuleCheckState.BLOCK)
					return PlayableResult.NOT_ALLOWED;
				
				final Optional<SpellAbility> abilitySpell = SpellAbility.findSpellAbility(cardIndex);
				
				if(abilitySpell.isEmpty() || abilitySpell.get().getConditionState(cardIndex) == ConditionState.BAD)
					return PlayableResult.GENERIC_FAIL;
				
				// The dynamic cost is refreshed before canPayCost so the payment check sees the
				// current cost.
				abilitySpell.get().updateDynamicCost();
				
				return abilitySpell.get().canPayCost() ? PlayableResult.OK : PlayableResult.GENERIC_FAIL;
		}
		
		// Card types not handled above, such as LRIG cards, end here.
		return PlayableResult.GENERIC_FAIL;
	}
	
	/**
	 * A requirement whose filter hints at SIGNI_CENTER is treated as a set of cards to rise on,
	 * and a candidate's own location must be available. Other requirements only need enough valid
	 * targets, and only the first one also runs the count, limit and free-zone checks.
	 */
	private static PlayableResult checkUseRequirementResult(boolean isFirst, UseRequirement requirement, CardLocation newLocation,
			GamePlayerRole rolePlayerUser, CardIndex cardIndex, Ability sourceAbility, CardIndex cardIndexLRIG, PlayerField field)
	{
		final TargetFilter filter = requirement.filter();
		
		if(filter.getHintLocationsData().contains(CardLocation.SIGNI_CENTER))
		{
			final DataTable<CardIndex> data = filter.getExportedData(true);
			
			// Fewer candidates than required picks fails at once, before any zone is tested.
			if(data.size() < requirement.picks())
				return PlayableResult.USE_CONDITION_FAIL;
			
			if(newLocation == null)
			{
				for(int ii = 0; ii < data.size(); ii++)
				{
					final CardIndex cardIndexToRiseOn = data.get(ii);
					
					// The candidate's occupied zone is tested directly, so there is no emptiness
					// check here.
					if(isZoneAvailable(rolePlayerUser, cardIndex, sourceAbility, cardIndexToRiseOn.getLocation()))
						return PlayableResult.OK;
				}
			}
			else
			{
				// The requested location must hold one of the candidates and must also pass
				// isZoneAvailable.
				if(data.stream().anyMatch(cardIndexToRiseOn -> cardIndexToRiseOn.getLocation() == newLocation) &&
						isZoneAvailable(rolePlayerUser, cardIndex, sourceAbility, newLocation))
					return PlayableResult.OK;
			}
		}
		else if(filter.getValidTargetsCount(true) < requirement.picks())
			return PlayableResult.USE_CONDITION_FAIL;
		else if(isFirst) // only check the rest of conditions once
		{
			// Same count and limit checks as in isPlayable, run once per card through the first
			// requirement.
			if((field.getSIGNICount(true) + 1) > Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayerUser).
					getRuleValue(PlayerRuleValueType.MAX_ALLOWED_SIGNI).getValue().intValue())
				return PlayableResult.ZONE_NO_AVAILABLE;
			
			if(cardIndex.getSIGNILimitConsumption() + field.getSIGNILimitSum() > cardIndexLRIG.getIndexedInstance().getLimit().getValue())
				return PlayableResult.LRIG_EXCEED_LIMIT;
			
			if(newLocation == null)
			{
				for(SIGNIZonePosition zonePosition : SIGNIZonePosition.values())
				{
					final ZoneSIGNI zoneSIGNI = field.getSIGNIZone(zonePosition);
					
					if(!FieldZone.isOccupied(zoneSIGNI) && isZoneAvailable(rolePlayerUser, cardIndex, sourceAbility,
							zoneSIGNI.getZoneLocation()))
						return PlayableResult.OK;
				}
			}
			else
			{
				final ZoneSIGNI zoneSIGNI = field.getSIGNIZone(SIGNIZonePosition.getSIGNIPositionByCardLocation(newLocation));
				
				if(!FieldZone.isOccupied(zoneSIGNI) && isZoneAvailable(rolePlayerUser, cardIndex, sourceAbility, zoneSIGNI.getZoneLocation()))
					return PlayableResult.OK;
			}
		}
		else
			return PlayableResult.OK;
		
		// Reached when the rise-on branch or the first-requirement branch found no usable zone.
		return PlayableResult.ZONE_NO_AVAILABLE;
	}
	
	/**
	 * All three checks must pass: the zone-placement rule, the newly-put rule for that position,
	 * and payment of the placement cost. The cost check's result is cast to AbilityCost and its
	 * data cost lists must be payable. When sourceAbility is null, a null source card is passed.
	 */
	public static boolean isZoneAvailable(GamePlayerRole rolePlayerUser, CardIndex cardIndex, Ability sourceAbility, CardLocation location)
	{
		final PlayerRuleCheckRegistry registry = Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayerUser);
		
		final SIGNIZonePosition zonePosition = SIGNIZonePosition.getSIGNIPositionByCardLocation(location);
		
		return RuleCheckCanPlaceSIGNIOnZone.matchesResult((RuleCheckCanPlaceSIGNIOnZone) registry.
						getRuleCheck(PlayerRuleCheckType.CAN_PLACE_SIGNI_ON_ZONE), rolePlayerUser, cardIndex, sourceAbility, zonePosition) &&
			registry.getRuleCheck(PlayerRuleCheckType.CAN_NEWLY_PUT_SIGNI_ON_FIELD).
						check(rolePlayerUser, cardIndex, sourceAbility, new Object[] {zonePosition}) == RuleCheckState.OK &&
			AbilityCostList.canPayDataCostLists(((AbilityCost) registry.getRuleCheck(PlayerRuleCheckType.COST_TO_PLACE_SIGNI_ON_ZONE).
								check( rolePlayerUser, sourceAbility != null ? sourceAbility.getSourceCardIndex() : null, sourceAbility,
									   new Object[] {cardIndex, zonePosition} )).getSourceCostList().getSourceDataCostLists());
	}
	
	/**
	 * Private constructor, because the class is only used through its static methods.
	 */
	private UtilCardPlayableControl()
	{
	}
}
