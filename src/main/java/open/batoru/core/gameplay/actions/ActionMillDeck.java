/*
 * Trashes a set of deck cards as one simultaneous batch, then animates them into the owner's main
 * trash. dispatch keeps only the cards still in the main deck that no rule check stops from going
 * to the trash. For each of them it fires a trash and a move event, marked as the i-th of n at
 * once, and records the card as a result. One animation tracker completes the action after the
 * last card lands.
 */
package open.batoru.core.gameplay.actions;

import java.util.List;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.DataTable;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.events.EventMove;
import open.batoru.data.ability.events.EventTrash;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.animations.tracker.TrackableSequentialTransition;
import open.batoru.game.overlay.log.events.LogEventMove;
import open.batoru.ui.UI;

/**
 * Puts the given cards of a player's deck (taken from the server by {@link ActionRequestInfoDeck} at the
 * given end of the deck) into the trash, all at once. Completes with the milled cards.
 */
public class ActionMillDeck extends CardGameAction {
    private final Game.GamePlayerRole rolePlayer;
    /**
     * Cards to mill; null entries and cards no longer in the main deck are skipped.
     */
    private final DataTable<CardIndex> dataDeckCards;

    public ActionMillDeck(Game.GamePlayerRole rolePlayer, DataTable<CardIndex> dataDeckCards, Deck.DeckPosition position) {
        this.rolePlayer = rolePlayer;
        this.dataDeckCards = dataDeckCards;
    }

    @Override
    protected void dispatch() {
        // Filtering first fixes the batch size n used by the at-once marks and the tracker.
        List<CardIndex> cards = dataDeckCards.stream().filter(cardIndex -> cardIndex != null &&
                cardIndex.getLocation() == GameConst.CardLocation.DECK_MAIN &&
                !ActionMoveCard.isMovementBlocked(this, cardIndex, GameConst.CardLocation.TRASH)).toList();
        // Nothing left, e.g. every card blocked, completes with no result.
        if (cards.isEmpty()) {
            completeEmpty();
            return;
        }
        // Completion waits for one finished animation per card.
        AnimationTracker tracker = new AnimationTracker(cards.size());
        tracker.setOnTrackerAllFinished(this::setAsCompleted);
        TrackableSequentialTransition seqAni = new TrackableSequentialTransition(tracker);
        for (int i = 0; i < cards.size(); i++) {
            CardIndex cardIndex = cards.get(i);
            EventTrash eventTrash = new EventTrash(cardIndex, getSourceCardIndex(), getSourceAbility(), getSourceCost());
            EventMove eventMove = new EventMove(cardIndex, getSourceCardIndex(), getSourceAbility(), getSourceCost(),
                    GameConst.CardLocation.TRASH);
            // E.g. three cards are marked 0 of 3, 1 of 3 and 2 of 3, so abilities see a single
            // simultaneous move.
            eventTrash.setAtOnce(i, cards.size());
            eventMove.setAtOnce(i, cards.size());
            setLogEvent(new LogEventMove(eventMove, AbilityConst.ActionHint.TRASH));
            Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(eventTrash, eventMove);
            addCardIndexData(cardIndex);
            AnimationCardMove aniMove = new AnimationCardMove(cardIndex.getSourceCard3D(), UI.getTabGame().getFieldScene()
                    .getGameField().getPlayerFieldByRole(rolePlayer).getTrashZone(Deck.DeckType.MAIN));
            aniMove.setAnimationTracker(tracker);
            seqAni.getAnimationList().add(aniMove);
        }
        // Effects resolve once after the whole batch was processed, before any animation plays.
        resolveEffectsAfterRules();
        // The cards fly one after another in the sequential transition.
        seqAni.play();
    }
}
