/*
 * Moves one card to its owner's trash, using the main trash for main-deck cards and the LRIG trash
 * otherwise. It also raises the game events, logs the move and plays the animations. dispatch
 * first checks the player rules and card rules that can block the move; a blocked move ends with a
 * null result. Otherwise it builds trash and move events, plus a discard event when the card
 * leaves the hand, and hands them to the effect processor. It then queues a sequential animation
 * whose tracker completes the action. When the action has no card yet, it asks the server for
 * data; onDataReceived fills in the card from the reply.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.TransientCardGameAction;
import open.batoru.core.gameplay.control.ControlTemporaryCardRules;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.CardConst;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.events.EventDiscard;
import open.batoru.data.ability.events.EventMove;
import open.batoru.data.ability.events.EventTrash;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.AnimationFlashKey;
import open.batoru.game.animations.AnimationMagicBox;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.animations.tracker.TrackableSequentialTransition;
import open.batoru.game.overlay.log.events.LogEventMove;
import open.batoru.networking.PacketParser;
import open.batoru.ui.UI;

public class ActionTrash extends TransientCardGameAction {

    public ActionTrash(CardIndex cardIndex) {
        super(cardIndex);
    }

    public ActionTrash() {
    }

    @Override
    protected void dispatch() {
        // Only a card with a live indexed instance can be moved; the other branches below cover a
        // card not known yet.
        if (this.getCardIndex() != null && this.getCardIndex().getIndexedInstance() != null) {
            // Decides the destination throughout: a main-deck card goes to TRASH, any other card
            // to TRASH_LRIG.
            boolean isMainDeckCard = Card3D.isMainDeckCard(this.getCardIndex().getSourceCard3D());
            // The move is blocked if the card is already in either trash, or the owner's
            // CAN_CARD_BE_MOVED check blocks it. The card's own CAN_BE_AFFECTED and CAN_BE_MOVED
            // checks apply only when an ability caused the move.
            if (this.getCardIndex().getLocation() == GameConst.CardLocation.TRASH ||
                    this.getCardIndex().getLocation() == GameConst.CardLocation.TRASH_LRIG ||
                    Game.getCurrentGame().getGameRules().getPlayerRuleChecks(this.getCardIndex().getCurrentOwnerSafe())
                            .getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_CARD_BE_MOVED)
                            .check(this.getCardIndex().getCurrentOwnerSafe(), this, this.getCardIndex().getLocation(),
                                    isMainDeckCard ? GameConst.CardLocation.TRASH : GameConst.CardLocation.TRASH_LRIG) == RuleCheck.RuleCheckState.BLOCK ||
                    this.getSourceAbility() != null && (this.getCardIndex().getIndexedInstance().getRCRegistry()
                            .getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED)
                            .check(this.getCardIndex(), this) == RuleCheck.RuleCheckState.BLOCK ||
                            this.getCardIndex().getIndexedInstance().getRCRegistry()
                                    .getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_MOVED)
                                    .check(this.getCardIndex(), this, isMainDeckCard ? GameConst.CardLocation.TRASH :
                                            GameConst.CardLocation.TRASH_LRIG) == RuleCheck.RuleCheckState.BLOCK)) {
                // A blocked move still adds one null entry, so callers always find one result.
                this.getDataTable().add(null);
                this.setAsCompleted();
                return;
            }
            // A card leaving the hand is logged as a discard instead of a trash and also raises a
            // discard event.
            boolean isPseudoDiscard = this.getCardIndex().getLocation() == GameConst.CardLocation.HAND;
            EventMove eventMove = new EventMove(this.getCardIndex(), this.getSourceCardIndex(),
                    this.getSourceAbility(), this.getSourceCost(), isMainDeckCard ? GameConst.CardLocation.TRASH :
                    GameConst.CardLocation.TRASH_LRIG);
            // The second argument is true only when no source card caused the move.
            this.setLogEvent(new LogEventMove(eventMove, !isPseudoDiscard ? AbilityConst.ActionHint.TRASH :
                    AbilityConst.ActionHint.DISCARD), this.getSourceCardIndex() == null);
            // When the instance is in state 256, no events are raised or processed, but the data,
            // animation and completion below still run.
            if (!this.getCardIndex().getIndexedInstance().isState(256)) {
                // The events are sized 2, or 3 for a discard. Order: trash, move, then discard.
                GameEvent[] listEvents = new GameEvent[!isPseudoDiscard ? 2 : 3];
                listEvents[0] = new EventTrash(this.getCardIndex(), this.getSourceCardIndex(), this.getSourceAbility(),
                        this.getSourceCost());
                listEvents[1] = eventMove;
                if (isPseudoDiscard)
                    listEvents[2] = new EventDiscard(this.getCardIndex(), this.getSourceCardIndex(),
                            this.getSourceAbility(), this.getSourceCost());
                // All events are tied to this action so they are treated as happening at once.
                for (GameEvent event : listEvents) event.setAtOnce(this);
                // Only for non-discards: if an active override or a leave-field location override
                // applies, dispatch returns at once and skips the data, animation and completion
                // below.
                if (!isPseudoDiscard &&
                        (this.applyActiveOverrideActions(this.getCardIndex().getCurrentOwnerSafe(), listEvents) ||
                                ControlTemporaryCardRules.applyLocationOverrideOnLeaveField(this.getCardIndex(), this)))
                    return;
                // A card leaving the life cloth advances that player's life cloth tracker in the
                // game log.
                if (this.getCardIndex().getLocation() == GameConst.CardLocation.LIFE_CLOTH)
                    UI.getTabGame().getFieldSceneOverlay().getGameLog()
                            .getLifeClothTracker(this.getCardIndex().getCurrentOwnerSafe())
                            .moveNext(this.getCardIndex().getImageSet(), false, this.getLogEvent());
                Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(listEvents);
                // For the last action of an at-once group, waiting effects are resolved only after
                // this action completes and rule processing then finishes.
                if (this.isLastAtOnce())
                    this.setOnActionCompleted(() ->
                            Game.getCurrentGame().getGameRules().getRuleProcessor()
                                    .setOnRuleProcessingFinished(() ->
                                            Game.getCurrentGame().getGameRules().getEffectProcessor()
                                                    .resolveWaitingEffects()));
            }
            this.addCardIndexData();
            // Two steps when a main-deck card comes from the LRIG zone or the hand: it goes to the
            // reveal zone first, then to the trash. Otherwise there is one step. The action
            // completes when all tracked steps finish.
            AnimationTracker tracker = new AnimationTracker((this.getCardIndex().getLocation() == GameConst.CardLocation.LRIG ||
                    this.getCardIndex().getLocation() == GameConst.CardLocation.HAND) && isMainDeckCard ? 2 : 1);
            tracker.setOnTrackerAllFinished(this::setAsCompleted);
            TrackableSequentialTransition seqAni = new TrackableSequentialTransition(tracker);
            if (tracker.getMaxCount() > 1) {
                AnimationCardMove aniReveal = new AnimationCardMove(this.getCardIndex().getSourceCard3D(),
                        UI.getTabGame().getFieldScene().getGameField()
                                .getPlayerFieldByRole(this.getCardIndex().getCurrentOwnerSafe()).getRevealZone());
                aniReveal.setAnimationTracker(tracker);
                seqAni.getAnimationList().add(aniReveal);
            }
            // The trash belongs to the card's original owner, while the reveal zone above is the
            // current owner's.
            AnimationCardMove aniMove = new AnimationCardMove(this.getCardIndex().getSourceCard3D(),
                    UI.getTabGame().getFieldScene().getGameField()
                            .getPlayerFieldByRole(CardIndex.getOriginalOwner(this.getCardIndex().getId()))
                            .getTrashZone(isMainDeckCard ? Deck.DeckType.MAIN : Deck.DeckType.LRIG));
            // The magic box animation plays as the move starts, only for a card under a magic box
            // zone moved by a source card with the same owner.
            if (this.getCardIndex().getUnderType() == GameConst.CardUnderType.ZONE_MAGIC_BOX &&
                    this.getSourceCardIndex() != null && this.getCardIndex().getCurrentOwnerSafe() ==
                    this.getSourceCardIndex().getCurrentOwnerSafe())
                aniMove.setOnAnimationStarted(() ->
                        AnimationMagicBox.playAnimations(this.getCardIndex(), this.getCardIndex().getZoneByLocation(), false));
            // Delays the trash move by 300 in two cases. One is after a reveal step. The other
            // needs a source ability, and either a card whose previous location was a trash and is
            // not now revealed, or a card now in the check zone that came from the main deck.
            if (tracker.getMaxCount() > 1 || this.getSourceAbility() != null &&
                    (((this.getCardIndex().getPreviousLocation() == GameConst.CardLocation.TRASH ||
                            this.getCardIndex().getPreviousLocation() == GameConst.CardLocation.TRASH_LRIG) &&
                            this.getCardIndex().getLocation() != GameConst.CardLocation.REVEALED) ||
                            (this.getCardIndex().getLocation() == GameConst.CardLocation.CHECK_ZONE &&
                                    this.getCardIndex().getPreviousLocation() == GameConst.CardLocation.DECK_MAIN)))
                aniMove.setDelay(300.0);
            aniMove.setAnimationTracker(tracker);
            seqAni.getAnimationList().add(aniMove);
            // The key flash plays at once on its own and is not part of the tracked sequence, so
            // it does not hold up completion.
            if (this.getCardIndex().getCardReference().getType() == CardConst.CardType.KEY) {
                AnimationFlashKey aniFlash = new AnimationFlashKey(this.getCardIndex(), false);
                aniFlash.play();
            }
            seqAni.play();
            return;
        } else if (!this.isDataReceived()) {
            this.requestData();
        } else {
            this.getDataTable().add(null);
            this.setAsCompleted();
        }
    }

    @Override
    protected void onDataReceived(PacketParser packet) {
        // Argument 1 carries the card data. It fills in the already-indexed card's 3D model, or
        // else looks the card up and adopts its index.
        if (this.getCardIndex() != null) CardIndex.assignCardFromShortPacketData(packet.getDataArgument(1),
                this.getCardIndex().getSourceCard3D());
        else CardIndex.getCardFromPacketData(packet.getDataArgument(1))
                .ifPresent(card3D -> this.setCardIndex(card3D.getCardIndex()));
    }
}
