/*
 * Swaps two SIGNI cards between their field positions. It first validates both positions and, when
 * a source card exists, the card and player rule checks. It then records both cards, fires paired
 * move events, plays a zone-exchange animation and fires paired place events when that finishes.
 * Completion comes either at once on refusal or only inside the animation callback. Silent mode
 * skips both event pairs but still records and animates.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.ability.events.EventMove;
import open.batoru.data.ability.events.EventPlace;
import open.batoru.game.ZoneSIGNI;
import open.batoru.game.animations.AnimationZoneExchange;

/**
 * On success the data table holds the two card indices, first then second; on refusal it stays
 * empty.
 */
public class ActionExchange extends GameAction<CardIndex>
{
	private final CardIndex cardIndex1;
	private final CardIndex cardIndex2;
	private final boolean isSilent;

	/**
	 * Creates a new action which exchanges two cards on field. These two cards will swap positions on the field.
	 * 
	 * @param cardIndex1 the first card to exchange.
	 * @param cardIndex2 the second card to exchange.
	 * @param isSilent indicates if this action needs to be kept silent, so that move and place events are not fired.
	 */
	public ActionExchange(CardIndex cardIndex1, CardIndex cardIndex2, Boolean isSilent)
	{
		this.cardIndex1 = cardIndex1;
		this.cardIndex2 = cardIndex2;
		// Passing null for isSilent throws a NullPointerException here when the Boolean is
		// unboxed.
		this.isSilent = isSilent;
	}

	@Override
	protected void dispatch()
	{
		// Both cards must be present, both in SIGNI locations and not in the same one. Rule checks
		// run only when there is a source card. Each card must then be affectable and movable to
		// the other's location, and its owner must be allowed to newly put a SIGNI at the other's
		// position. A single BLOCK refuses the whole swap.
		if (cardIndex1 == null || cardIndex2 == null
				|| !GameConst.CardLocation.isSIGNI(cardIndex1.getLocation()) || !GameConst.CardLocation.isSIGNI(cardIndex2.getLocation())
				|| cardIndex1.getLocation() == cardIndex2.getLocation()
				|| getSourceCardIndex() != null && (cardIndex1.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED).check(cardIndex1, this) == RuleCheck.RuleCheckState.BLOCK 
					|| cardIndex2.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED).check(cardIndex2, this) == RuleCheck.RuleCheckState.BLOCK
					|| cardIndex1.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_MOVED).check(cardIndex1, this, cardIndex2.getLocation()) == RuleCheck.RuleCheckState.BLOCK
					|| cardIndex2.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_MOVED).check(cardIndex2, this, cardIndex1.getLocation()) == RuleCheck.RuleCheckState.BLOCK
					|| Game.getCurrentGame().getGameRules().getPlayerRuleChecks(cardIndex1.getIndexedInstance().getCurrentOwner()).getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_NEWLY_PUT_SIGNI_ON_FIELD).check(cardIndex1.getIndexedInstance().getCurrentOwner(), cardIndex1, getSourceAbility(), new Object[]{GameConst.SIGNIZonePosition.getSIGNIPositionByCardLocation(cardIndex2.getLocation())}) == RuleCheck.RuleCheckState.BLOCK
					|| Game.getCurrentGame().getGameRules().getPlayerRuleChecks(cardIndex2.getIndexedInstance().getCurrentOwner()).getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_NEWLY_PUT_SIGNI_ON_FIELD).check(cardIndex2.getIndexedInstance().getCurrentOwner(), cardIndex2, getSourceAbility(), new Object[]{GameConst.SIGNIZonePosition.getSIGNIPositionByCardLocation(cardIndex1.getLocation())}) == RuleCheck.RuleCheckState.BLOCK))
		{
			// A refused swap completes immediately without moving, recording or animating
			// anything.
			setAsCompleted();
		}
		else
		{
			// The casts depend on the SIGNI location checks above.
			ZoneSIGNI zone1 = (ZoneSIGNI) cardIndex1.getZoneByLocation();
			ZoneSIGNI zone2 = (ZoneSIGNI) cardIndex2.getZoneByLocation();

			getDataTable().add(cardIndex1);
			getDataTable().add(cardIndex2);

			if (!isSilent)
			{
				// Each move event names the other card's zone as its destination, so the pair
				// describes one simultaneous swap.
				EventMove move1 = new EventMove(cardIndex1, getSourceCardIndex(), getSourceAbility(), getSourceCost(), zone2.getZoneLocation());
				EventMove move2 = new EventMove(cardIndex2, getSourceCardIndex(), getSourceAbility(), getSourceCost(), zone1.getZoneLocation());

				// The indices 0 and 1 of a group of 2 tag these as one batch handed to
				// processAbilities together.
				move1.setAtOnce(0, 2);
				move2.setAtOnce(1, 2);
				Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilities(move1, move2);
			}

			AnimationZoneExchange aniExchange = new AnimationZoneExchange(zone1, zone2);
			aniExchange.setOnAnimationFinished(() ->
			{
				if (!isSilent)
				{
					EventPlace place1 = new EventPlace(cardIndex1, getSourceCardIndex(), getSourceAbility());
					EventPlace place2 = new EventPlace(cardIndex2, getSourceCardIndex(), getSourceAbility());

					place1.setAtOnce(0, 2);
					place2.setAtOnce(1, 2);
					Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilities(place1, place2);
				}

				// Completion waits for the animation, so anything waiting on this action resumes
				// after the place events.
				setAsCompleted();
			});

			aniExchange.play();
		}
	}
}
