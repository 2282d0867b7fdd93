/*
 * Moves cards into a player's life cloth zone in one of two modes: a count of cards from the top
 * or bottom of the main deck, or one specific indexed card. dispatch first filters out blocked or
 * empty cases, recording a null entry and completing at once. Otherwise it fires move events, logs
 * heal entries and plays a sequential animation. The animation's tracker marks the action
 * completed once every animation finishes.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.TransientCardGameAction;
import open.batoru.core.gameplay.control.ControlTemporaryCardRules;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.ability.events.EventMove;
import open.batoru.game.PlayerField;
import open.batoru.game.ZoneDeck;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.animations.tracker.TrackableSequentialTransition;
import open.batoru.game.overlay.log.events.LogEventMove;
import open.batoru.ui.UI;

public class ActionAddToLifeCloth extends TransientCardGameAction {
	private final Game.GamePlayerRole rolePlayer;
	private int numToAdd;
	/**
	 * Only read in deck mode, to choose between top and bottom cards.
	 */
	private Deck.DeckPosition position;// top or bottom

	public ActionAddToLifeCloth(Game.GamePlayerRole rolePlayer, int numToAdd,
								Deck.DeckPosition position) {
		this.rolePlayer = rolePlayer;
		this.numToAdd = numToAdd;
		this.position = position;
	}

	/**
	 * Card mode: numToAdd stays 0 and position stays null, so dispatch takes the single-card
	 * branch.
	 */
	public ActionAddToLifeCloth(CardIndex cardIndex) {
		super(cardIndex);
		rolePlayer = cardIndex.getCurrentOwnerSafe();
	}

	@Override
	protected void dispatch() {
		// Ends early if there is neither a count nor a card, or if the card's rule checks block it
		// from being affected or moved to the life cloth; those checks only run when a source
		// ability is set.
		if (numToAdd <= 0 && getCardIndex() == null
				|| (getCardIndex() != null
				&& getCardIndex().getIndexedInstance() != null && getSourceAbility() != null
				&& (getCardIndex().getIndexedInstance().getRCRegistry()
				.getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED)
				.check(getCardIndex(), this) == RuleCheck.RuleCheckState.BLOCK
				|| getCardIndex().getIndexedInstance().getRCRegistry()
				.getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_MOVED)
				.check(getCardIndex(), this, GameConst.CardLocation.LIFE_CLOTH)
				== RuleCheck.RuleCheckState.BLOCK))) {
			// A null entry records that nothing moved, so the data table is never left empty on
			// completion.
			getDataTable().add(null);
			setAsCompleted();
			return;
		}
		PlayerField field = UI.getTabGame().getFieldScene().getGameField()
				.getPlayerFieldByRole(rolePlayer);
		if (numToAdd > 0) {
			int countInDeck = field.getDeckZone(Deck.DeckType.MAIN).getTotalCards();
			if (countInDeck == 0) {// no cards in deck
				getDataTable().add(null);
				setAsCompleted();
				return;
			}
			// Clamps the request to the deck size, e.g. asking for 5 with 3 cards in the deck
			// moves 3.
			if (numToAdd > countInDeck) numToAdd = countInDeck;
		} else if (getCardIndex() != null) {
			EventMove e = new EventMove(getCardIndex(),
					getSourceCardIndex(), getSourceAbility(), getSourceCost(),
					GameConst.CardLocation.LIFE_CLOTH);
			e.setAtOnce(this);
			setLogEvent(new LogEventMove(e, TargetFilter.TargetHint.HEAL));
			// When a location override applies to the card leaving the field, dispatch returns
			// here before any event, log or animation is made.
			if (ControlTemporaryCardRules
					.applyLocationOverrideOnLeaveField(getCardIndex(), this))
				return;
			Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(e);
			UI.getTabGame().getFieldSceneOverlay().getGameLog().getLifeClothTracker(rolePlayer)
					.healNext(getLogEvent());
		}
		// One tracked animation per deck card, or one for the single card; a reveal step raises
		// the count below.
		AnimationTracker tracker = new AnimationTracker((numToAdd > 0) ? numToAdd : 1);
		tracker.setOnTrackerAllFinished(this::setAsCompleted);
		TrackableSequentialTransition seqAni = new TrackableSequentialTransition(tracker);
		if (numToAdd > 0) {
			for (int i = 0; i < numToAdd; ++i) {
				ZoneDeck zoneDeck = field.getDeckZone(Deck.DeckType.MAIN);
				Card3D card = (position == Deck.DeckPosition.TOP) ? zoneDeck.getTopCard(i)
						: zoneDeck.getBottomCard(i);
				// Stops collecting if the deck yields fewer cards than the clamped count.
				if (card == null) break;
				getDataTable().add(card.getCardIndex());
				AnimationCardMove aniMove = new AnimationCardMove(card, field.getLifeClothZone());
				aniMove.setAnimationTracker(tracker);
				seqAni.getAnimationList().add(aniMove);
			}
			if (!getDataTable().isEmpty()) {
				// Events fire only after all cards are collected, with each event given its index
				// and the batch size.
				for (int i = 0; i < getDataTable().size(); ++i) {// for event activation, only at start
					EventMove e = new EventMove(
							getDataTable().get(i), getSourceCardIndex(),
							getSourceAbility(), getSourceCost(), GameConst.CardLocation.LIFE_CLOTH);
					e.setAtOnce(i, getDataTable().size());
					Game.getCurrentGame().getGameRules().getEffectProcessor()
							.processAbilitiesAndWait(e);
					setLogEvent(new LogEventMove(e, TargetFilter.TargetHint.HEAL));
					UI.getTabGame().getFieldSceneOverlay().getGameLog()
							.getLifeClothTracker(rolePlayer).healNext(getLogEvent());
				}
			} else getDataTable().add(null);
		} else {
			Card3D card = getCardIndex().getSourceCard3D();
			// Sets the transient flag on the card and, when this is the last at-once action,
			// registers the flag reset on completion.
			addCardIndexData();
			// known card from a public location, so reveal it first
			if ((getCardIndex().getIndexedInstance() != null)
					&& (getCardIndex().getLocation() != GameConst.CardLocation.REVEALED)
					&& GameConst.CardLocation.isPublic(getCardIndex().getLocation())) {
				// The reveal adds a second animation, so the tracker must count it before it
				// reports all finished.
				tracker.setMaxCount(tracker.getMaxCount() + 1);
				AnimationCardMove aniReveal = new AnimationCardMove(card, field.getRevealZone());
				aniReveal.setAnimationTracker(tracker);
				seqAni.getAnimationList().add(aniReveal);
			}
			AnimationCardMove aniMove = new AnimationCardMove(card, field.getLifeClothZone());
			// Cards not already shown as revealed or looked at get a delay of 300 before moving.
			if (getCardIndex().getLocation() != GameConst.CardLocation.REVEALED
					&& getCardIndex().getLocation() != GameConst.CardLocation.LOOKED) {
				aniMove
						.setDelay(300);
			}
			aniMove.setAnimationTracker(tracker);
			seqAni.getAnimationList().add(aniMove);
		}
		// Completion comes from the tracker callback, not from this call returning.
		seqAni.play();
    }
}
