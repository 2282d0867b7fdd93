package open.batoru.core.gameplay.actions;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.DataTable;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.events.EventDiscard;
import open.batoru.data.ability.events.EventMove;
import open.batoru.data.ability.events.EventTrash;
import open.batoru.game.PlayerField;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.animations.tracker.TrackableSequentialTransition;
import open.batoru.game.overlay.log.events.LogEventMove;
import open.batoru.networking.PacketParser;
import open.batoru.ui.UI;

/**
 * Discards cards from the hand into the trash, at once. The hand cards the other player doesn't know are
 * shown by their owner's client through the server first. Without cards, this is the other player's side
 * of {@link ActionManualDiscard}: the discarded cards come from the discarding player's choice.
 * Completes with the discarded cards.
 */
public class ActionDiscard extends CardGameAction {
    final List<CardIndex> listCards = new ArrayList<>();
    private final boolean isChoice;

    public ActionDiscard(CardIndex cardIndex) {
        this(false);
        listCards.add(cardIndex);
    }

    public ActionDiscard(DataTable<CardIndex> data) {
        this(false);
        data.stream().filter(cardIndex -> cardIndex != null).forEach(listCards::add);
    }

    public ActionDiscard() {
        this(true);
    }

    ActionDiscard(boolean isChoice) {
        this.isChoice = isChoice;
    }

    @Override
    protected void dispatch() {
        if (isChoice) {
            // The discarding player is the other one
            Game.GamePlayerRole rolePlayer = Game.GamePlayerRole.getOpponentRole(Game.getCurrentGame().getPlayerRole());
            waitForChoice(this, packet -> discardChosenCards(packet, rolePlayer));
            return;
        }
        listCards.removeIf(cardIndex -> cardIndex.getLocation() != GameConst.CardLocation.HAND);
        if (listCards.isEmpty()) {
            discardCards();
            return;
        }
        // The owner shows the discarded cards, which both clients then know
        Game.GamePlayerRole roleOwner = listCards.getFirst().getCurrentOwnerSafe();
        if (roleOwner == Game.getCurrentGame().getPlayerRole() && !Game.getCurrentGame().isNeutralPerspectiveGame())
            sendChoice(this, "SELC", packet -> discardCards(),
                    listCards.stream().map(ActionPlayerChoice::toShortData).toArray(String[]::new));
        else waitForChoice(this, packet -> {
            for (int i = 0; i < listCards.size() && i + 1 < packet.getDataArgsNum(); i++)
                CardIndex.assignCardFromShortPacketData(packet.getDataArgument(i + 1), listCards.get(i).getSourceCard3D());
            discardCards();
        });
    }

    /**
     * Discards the cards of the discarding player's choice as the server relayed it ({@code short|short...}, 0 for none).
     */
    void discardChosenCards(PacketParser packet, Game.GamePlayerRole rolePlayer) {
        for (int i = 1; i < packet.getDataArgsNum(); i++) {
            CardIndex cardIndex = ActionPlayerChoice.findCard(packet.getDataArgument(i), rolePlayer, GameConst.CardLocation.HAND);
            if (cardIndex != null) listCards.add(cardIndex);
        }
        discardCards();
    }

    /**
     * Discards the cards that may go to the trash: fires their events at once and moves them, showing each
     * on the way, then completes the action.
     */
    void discardCards() {
        listCards.removeIf(cardIndex -> cardIndex.getLocation() != GameConst.CardLocation.HAND ||
                ActionMoveCard.isMovementBlocked(this, cardIndex, GameConst.CardLocation.TRASH));
        if (listCards.isEmpty()) {
            completeEmpty();
            return;
        }
        AnimationTracker tracker = new AnimationTracker(listCards.size() * 2);
        tracker.setOnTrackerAllFinished(this::setAsCompleted);
        TrackableSequentialTransition seqAni = new TrackableSequentialTransition(tracker);
        for (int i = 0; i < listCards.size(); i++) {
            CardIndex cardIndex = listCards.get(i);
            EventMove eventMove = new EventMove(cardIndex, getSourceCardIndex(), getSourceAbility(), getSourceCost(),
                    GameConst.CardLocation.TRASH);
            EventDiscard eventDiscard = new EventDiscard(cardIndex, getSourceCardIndex(), getSourceAbility(), getSourceCost());
            EventTrash eventTrash = new EventTrash(cardIndex, getSourceCardIndex(), getSourceAbility(), getSourceCost());
            eventDiscard.setAtOnce(i, listCards.size());
            eventTrash.setAtOnce(i, listCards.size());
            eventMove.setAtOnce(i, listCards.size());
            setLogEvent(new LogEventMove(eventMove, AbilityConst.ActionHint.DISCARD));
            Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(eventDiscard, eventTrash, eventMove);
            addCardIndexData(cardIndex);
            PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(cardIndex.getCurrentOwnerSafe());
            AnimationCardMove aniReveal = new AnimationCardMove(cardIndex.getSourceCard3D(), field.getRevealZone());
            aniReveal.setAnimationTracker(tracker);
            seqAni.getAnimationList().add(aniReveal);
            AnimationCardMove aniMove = new AnimationCardMove(cardIndex.getSourceCard3D(), field.getTrashZone(Deck.DeckType.MAIN));
            aniMove.setDelay(300);
            aniMove.setAnimationTracker(tracker);
            seqAni.getAnimationList().add(aniMove);
        }
        resolveEffectsAfterRules();
        seqAni.play();
    }
}
