/*
 * Moves a card into its owner's hand. If the card's identity is unknown, dispatch requests data
 * first and onDataReceived binds or fills in the card. Otherwise dispatch may complete without
 * moving the card, or defer to an override. In the normal path it marks the card transient,
 * processes abilities for the move event and animates the card into the hand. The action completes
 * only when the animation tracker reports that all tracked animations have finished.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.TransientCardGameAction;
import open.batoru.core.gameplay.control.ControlTemporaryCardRules;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.events.EventMove;
import open.batoru.game.PlayerField;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.animations.tracker.TrackableSequentialTransition;
import open.batoru.game.overlay.log.events.LogEventMove;
import open.batoru.networking.PacketParser;
import open.batoru.ui.UI;

public class ActionAddToHand extends TransientCardGameAction {

	public ActionAddToHand(CardIndex cardIndex) {
		super(cardIndex);
	}

	public ActionAddToHand() {

	}

	@Override
	protected void dispatch() {
		// Because && binds tighter than ||, data is requested when there is no card index, or when
		// the card is in LOOKED with no known instance.
		if (!isDataReceived()
				&& (getCardIndex() == null || (getCardIndex().getIndexedInstance() == null)
				&& getCardIndex().getLocation() == GameConst.CardLocation.LOOKED)) {// means looked in deck or something, since no details known
			requestData();
			return;
		}
		// Completes as a no-op when there is no card, it is already in hand, or, for
		// ability-caused moves only, a card rule check blocks being affected or being moved to
		// HAND.
		if (getCardIndex() == null
				|| getCardIndex().getLocation() == GameConst.CardLocation.HAND// already on hand
				|| (getSourceAbility() != null && getCardIndex().getIndexedInstance() != null
				&& (getCardIndex().getIndexedInstance().getRCRegistry()
				.getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED)
				.check(getCardIndex(), this) == RuleCheck.RuleCheckState.BLOCK
				|| getCardIndex().getIndexedInstance().getRCRegistry()
				.getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_MOVED)
				.check(getCardIndex(), this, GameConst.CardLocation.HAND)
				== RuleCheck.RuleCheckState.BLOCK))) {
			setAsCompleted();
			return;
		}
		EventMove event = new EventMove(getCardIndex(),
				getSourceCardIndex(), getSourceAbility(), getSourceCost(),
				GameConst.CardLocation.HAND);
		event.setAtOnce(this);
		setLogEvent(new LogEventMove(event, AbilityConst.ActionHint.HAND));
		// Overrides are tried only for known cards; when one applies, this method returns without
		// completing.
		if (getCardIndex().getIndexedInstance() != null
				&& (applyActiveOverrideActions(getCardIndex().getCurrentOwnerSafe(), event)
				|| ControlTemporaryCardRules
				.applyLocationOverrideOnLeaveField(getCardIndex(), this)))
			return;// override
		if (getCardIndex().getLocation() == GameConst.CardLocation.LIFE_CLOTH) {
			UI.getTabGame().getFieldSceneOverlay().getGameLog()
					.getLifeClothTracker(getCardIndex().getCurrentOwnerSafe())
					.moveNext(getCardIndex().getImageSet(), false, getLogEvent());
		}
		// This sets the transient flag and, for the last at-once action, schedules its reset on
		// completion.
		addCardIndexData();
		Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(event);
		// Two tracked animations, reveal then hand, are used when the card is known, face up and
		// in a public location other than REVEALED; otherwise there is one direct move.
		AnimationTracker tracker = new AnimationTracker(
				(getCardIndex().getIndexedInstance() != null
						&& (getCardIndex().getLocation() != GameConst.CardLocation.REVEALED)
						&& GameConst.CardLocation.isPublic(getCardIndex().getLocation())
						&& getCardIndex().isFaceUp()) ? 2 : 1);
		// cards moved into the opponent's hand lose their known identity
		tracker.setOnTrackerAllFinished(() -> {
			// In a non-neutral game, a card entering the opponent's hand is unbound from its 3D
			// card. Afterwards the flag set in addCardIndexData is removed and constant abilities
			// are recalculated.
			if (!Game.getCurrentGame().isNeutralPerspectiveGame()
					&& getCardIndex().getIndexedInstance() != null
					&& !CardIndex.isOwnCard(getCardIndex()))
				getCardIndex().getSourceCard3D().clearCardIndex(() -> {
					getCardIndex().getIndexedInstance().getCardStateFlags()
							.removeValue(2048);
					Game.getCurrentGame().getGameRules().getEffectProcessor()
							.updateConstantAbilities();
				});
			setAsCompleted();
		});
		PlayerField field = UI.getTabGame().getFieldScene().getGameField()
				.getPlayerFieldByRole(getCardIndex().getCurrentOwnerSafe());
		if (tracker.getMaxCount() > 1) {
			TrackableSequentialTransition seqAni = new TrackableSequentialTransition(tracker);
			AnimationCardMove aniReveal = new AnimationCardMove(getCardIndex().getSourceCard3D(),
					field.getRevealZone());
			aniReveal.setAnimationTracker(tracker);
			seqAni.getAnimationList().add(aniReveal);
			AnimationCardMove aniMove = new AnimationCardMove(getCardIndex().getSourceCard3D(),
					field.getHand());
			aniMove.setDelay(300);
			aniMove.setAnimationTracker(tracker);
			seqAni.getAnimationList().add(aniMove);
			seqAni.play();
		} else {
			AnimationCardMove aniMove = new AnimationCardMove(getCardIndex().getSourceCard3D(),
					field.getHand());
			// A face-up card whose previous location was the hand gets the same 300 delay as the
			// reveal sequence.
			if (getCardIndex().getLocation() != GameConst.CardLocation.REVEALED
					&& getCardIndex().getPreviousLocation() == GameConst.CardLocation.HAND
					&& getCardIndex().isFaceUp()) {
				aniMove.setDelay(300);
			}
			aniMove.setAnimationTracker(tracker);
			aniMove.play();
		}
    }

	@Override
	protected void onDataReceived(PacketParser parser) {
		// Argument 1 carries the card. A face-up card already has a 3D card, so the data is
		// applied to it; otherwise the looked-up card's index replaces this action's index through
		// setCardIndex.
		if (getCardIndex() != null && getCardIndex().isFaceUp())
			CardIndex.assignCardFromShortPacketData(parser.getDataArgument(1),
					getCardIndex().getSourceCard3D());
		else CardIndex.getCardFromPacketData(parser.getDataArgument(1))
				.ifPresent(card3d -> setCardIndex(card3d.getCardIndex()));
	}
}
