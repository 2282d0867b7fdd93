/*
 * Excludes a card from the game, either by asking for the card's data when it is unknown or by
 * checking rules, building a move event to the excluded location and animating the result. If an
 * override action intercepts the move, nothing further happens here. Otherwise,
 * playDisassembleAnimation shatters the card's 3D model and animates its fragments. Only after
 * every fragment finishes does it remove the card from its zone, disable its abilities, log it,
 * set its location to EXCLUDED and complete. onDataReceived sets the card index from the received
 * packet.
 */
package open.batoru.core.gameplay.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.Node;

import open.batoru.UtilRandom;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.TransientCardGameAction;
import open.batoru.core.gameplay.control.ControlTemporaryCardRules;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.CardConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.events.EventMove;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Group3D;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.AnimationCardShatterFragment;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.animations.tracker.TrackableSequentialTransition;
import open.batoru.game.overlay.log.events.LogEventMove;
import open.batoru.networking.PacketParser;
import open.batoru.ui.UI;

public class ActionExclude extends TransientCardGameAction
{
	/**
	 * Creates a new action which excludes the specified card from the game.
	 * <p>
	 *	When the action has a source ability, rule checks are done before the exclusion, and if any rule check blocks it,
	 *	the exclusion will not be done.
	 * </p>
	 * 
	 * 
	 * @param cardIndex the card to exclude.
	 */
	public ActionExclude(CardIndex cardIndex)
	{
		super(cardIndex);
	}

	@Override
	protected void dispatch()
	{
		// Data is requested only before any is received, and only when the card is null or has no
		// indexed instance. LOOKED and DECK_LRIG cards go ahead without an instance.
		if (!isDataReceived() && (getCardIndex() == null || getCardIndex().getIndexedInstance() == null && getCardIndex().getLocation() != GameConst.CardLocation.LOOKED && getCardIndex().getLocation() != GameConst.CardLocation.DECK_LRIG))
		{
			requestData();
		}
		else
		{
			// The action completes without moving anything when the card is null or already
			// excluded. It also does so when there is a source ability, the card has an instance,
			// and either the CAN_BE_AFFECTED check or the CAN_BE_MOVED-to-EXCLUDED check returns
			// BLOCK.
			if (getCardIndex() == null || getCardIndex().getLocation() == GameConst.CardLocation.EXCLUDED || getSourceAbility() != null && getCardIndex().getIndexedInstance() != null && (getCardIndex().getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED).check(getCardIndex(), this) == RuleCheck.RuleCheckState.BLOCK || getCardIndex().getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_MOVED).check(getCardIndex(), this, GameConst.CardLocation.EXCLUDED) == RuleCheck.RuleCheckState.BLOCK))
			{
				// A null entry is added to the data table in place of card data before completing.
				getDataTable().add(null);
				setAsCompleted();
			}
			else
			{
				EventMove eventMove = new EventMove(getCardIndex(), getSourceCardIndex(), getSourceAbility(), getSourceCost(), GameConst.CardLocation.EXCLUDED);

				eventMove.setAtOnce(this);
				setLogEvent(new LogEventMove(eventMove, TargetFilter.TargetHint.EXCLUDE), getSourceCardIndex() == null);

				// When an active override action or the temporary leave-field location override
				// handles the event, this branch does nothing more.
				if (!applyActiveOverrideActions(getCardIndex().getCurrentOwnerSafe(), eventMove) && !ControlTemporaryCardRules.applyLocationOverrideOnLeaveField(getCardIndex(), this))
				{
					addCardIndexData();
					Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(eventMove);

					// Waiting effects are resolved only by the last action of an at-once group.
					if (isLastAtOnce())
					{
						Game.getCurrentGame().getGameRules().getEffectProcessor().resolveWaitingEffects();
					}

					// Cards outside these four locations first move to the owner's reveal zone and
					// shatter when that move ends. Cards in them have their stats reset and
					// shatter where they are.
					if (getCardIndex().getLocation() != GameConst.CardLocation.REVEALED && getCardIndex().getLocation() != GameConst.CardLocation.CHECK_ZONE && getCardIndex().getLocation() != GameConst.CardLocation.LOOKED && getCardIndex().getLocation() != GameConst.CardLocation.DECK_LRIG)
					{
						AnimationCardMove aniMove = new AnimationCardMove(getCardIndex().getSourceCard3D(), UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getCardIndex().getCurrentOwnerSafe()).getRevealZone());

						aniMove.setOnAnimationFinished(() -> playDisassembleAnimation(getCardIndex().getSourceCard3D()));
						aniMove.play();
					}
					else
					{
						if (getCardIndex().getIndexedInstance() != null)
						{
							getCardIndex().getIndexedInstance().resetStats();
						}

						playDisassembleAnimation(getCardIndex().getSourceCard3D());
					}
				}
			}
		}
	}

	private void playDisassembleAnimation(Card3D card3D)
	{
		card3D.shatter();

		// Shuffling a copy changes the animation order without reordering the shatter group's
		// children.
		List<Node> listFragments = new ArrayList<>(card3D.getShatter().getChildren());

		Collections.shuffle(listFragments);

		// The tracker is sized to the fragment count, so its finish callback depends on every
		// fragment animation.
		AnimationTracker tracker = new AnimationTracker(card3D.getShatter().getChildren().size());

		tracker.setOnTrackerAllFinished(() ->
		{
			getCardIndex().getZoneByLocation().removeCardFromZoneList(card3D);

			card3D.setVisible(false);
			card3D.setManaged(false);

			if (getCardIndex().getIndexedInstance() != null)
			{
				getCardIndex().getIndexedInstance().getAbilityList().forEach(ability ->
				{
					ability.disable();
					ability.getFlags().removeValue(Ability.FLAG_USED);
				});

				CardConst.CardType cardType = getCardIndex().getCardReference().getType();

				// The card is added to the excluded-cards tracker unless its instance has state 8
				// and its type is none of RESONA, SPELL, ARTS or PIECE.
				if (!getCardIndex().getIndexedInstance().isState(8) || cardType == CardConst.CardType.RESONA || cardType == CardConst.CardType.SPELL || cardType == CardConst.CardType.ARTS || cardType == CardConst.CardType.PIECE)
				{
					UI.getTabGame().getFieldSceneOverlay().getGameLog().getExcludedCardsTracker().addExcludedCard(getCardIndex(), getLogEvent());
				}
			}

			// The location changes only after zone removal and ability cleanup, right before
			// completion.
			getCardIndex().setLocation(GameConst.CardLocation.EXCLUDED);
			setAsCompleted();
		});

		TrackableSequentialTransition seqAni = new TrackableSequentialTransition(tracker, listFragments.size());

		for (int i = 0; i < listFragments.size(); i++)
		{
			Node node = listFragments.get(i);
			// The last argument is false only when the card is rotated exactly 180 on the Y axis.
			AnimationCardShatterFragment aniDisassemble = new AnimationCardShatterFragment((Group3D) node, true, card3D.getRotateY() != 180);

			// Fragment 0 starts undelayed. For example, fragment 4 gets a delay between 75 and
			// 125.
			if (i > 0)
			{
				// stagger the fragments with a small random jitter
				aniDisassemble.setDelay(i * 25 + UtilRandom.get(-25, 25));
			}

			aniDisassemble.setAnimationTracker(tracker);
			seqAni.getAnimationList(i).add(aniDisassemble);
		}

		seqAni.play();
	}

	@Override
	protected void onDataReceived(PacketParser pp)
	{
		// If the packet data resolves to no card, the current card index is kept.
		CardIndex.getCardFromPacketData(pp.getDataArgument(1)).ifPresent(c -> setCardIndex(c.getCardIndex()));
	}
}
