package open.batoru.core.gameplay.actions;

import java.util.List;
import java.util.Optional;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.events.EventMove;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game.PlayerField;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.overlay.log.events.LogEventMove;
import open.batoru.ui.UI;

/**
 * Draws cards: one by one, the top card of the player's deck (given, else the source ability's owner, else the
 * turn player) is requested from the server (only its owner sees it) and goes to the hand. An empty deck is
 * refreshed once: the trash goes back into the deck, which the server shuffles, and a life cloth is crushed
 * right after this action. Completes with the drawn cards.
 */
public class ActionDraw extends CardGameAction {
    private final Game.GamePlayerRole rolePlayer;
    private final int count;
    private int numDrawn;
    private boolean isRefreshed;

    public ActionDraw(Game.GamePlayerRole rolePlayer, int count) {
        this.rolePlayer = rolePlayer;
        this.count = count;
    }

    @Override
    protected void dispatch() {
        drawNext();
    }

    private Game.GamePlayerRole getRolePlayer() {
        return rolePlayer != null ? rolePlayer : getRequestedRole();
    }

    private void drawNext() {
        PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getRolePlayer());
        if (numDrawn >= count) {
            finish();
        } else if (field.getDeckZone(Deck.DeckType.MAIN).getTotalCards() > 0) {
            // The k-th request of this action is the k-th card
            sendChoice(this, "RQD", packet -> {
                Optional<Card3D> card3D = CardIndex.getCardFromPacketData(packet.getDataArgument(1), Zone.ZonePosition.TOP);
                if (card3D.isPresent()) drawCard(card3D.get().getCardIndex(), field);
                else finish();
            }, String.valueOf(getRolePlayer().getId()), GameConst.CardLocation.DECK_MAIN.name(), "TOP", "0", "OWNER");
        } else if (!isRefreshed && field.getTrashZone(Deck.DeckType.MAIN).getTotalCards() > 0) {
            isRefreshed = true;
            refresh(field);
        } else finish();
    }

    private void drawCard(CardIndex cardIndex, PlayerField field) {
        int index = numDrawn++;
        if (ActionMoveCard.isMovementBlocked(this, cardIndex, GameConst.CardLocation.HAND)) {
            drawNext();
            return;
        }
        EventMove eventMove = new EventMove(cardIndex, getSourceCardIndex(), getSourceAbility(), getSourceCost(),
                GameConst.CardLocation.HAND);
        GameEvent eventDraw = new GameEvent(GameConst.GameEventId.DRAW, cardIndex, getSourceCardIndex(), getSourceAbility(),
                getSourceCost());
        eventDraw.setAtOnce(index, count);
        eventMove.setAtOnce(index, count);
        setLogEvent(new LogEventMove(eventMove, AbilityConst.ActionHint.DRAW), getSourceCardIndex() == null);
        Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(eventDraw, eventMove);
        addCardIndexData(cardIndex);
        AnimationCardMove aniMove = new AnimationCardMove(cardIndex.getSourceCard3D(), field.getHand());
        aniMove.setOnAnimationFinished(this::drawNext);
        aniMove.play();
    }

    private void finish() {
        if (isCompleted()) return;
        if (getDataTable().isEmpty()) getDataTable().add(null);
        else resolveEffectsAfterRules();
        setAsCompleted();
    }

    /**
     * Puts the trash back into the deck (both clients tell the server each card, then ask for a shuffle), then
     * draws on; the life cloth is crushed right after this action.
     */
    private void refresh(PlayerField field) {
        Game.GamePlayerRole role = getRolePlayer();
        List<Card3D> listTrash = List.copyOf(field.getTrashZone(Deck.DeckType.MAIN).getZoneCardList());
        int[] numReturned = {0};
        AnimationTracker tracker = new AnimationTracker(listTrash.size());
        tracker.setOnTrackerAllFinished(() -> {
            for (Card3D card3D : listTrash)
                sendChoice(this, "RET", packet -> {
                    if (++numReturned[0] < listTrash.size()) return;
                    ActionShuffleDeck.shuffle(this, role, -1, Deck.DeckPosition.TOP, packetShuffle -> {
                        if (role == Game.getCurrentGame().getGameRules().getTurnPlayer())
                            Game.getCurrentGame().getGameRules().incrementTurnPlayerRefreshesCount();
                        Game.getCurrentGame().getActionQueue().addAction(new ActionCrush(role, AbilityConst.LifeBurst.ACTIVATE));
                        drawNext();
                    });
                }, String.valueOf(role.getId()), Deck.DeckType.MAIN.name(), Deck.DeckPosition.TOP.name(),
                        String.valueOf(card3D.getCardIndex().getId()));
        });
        for (Card3D card3D : listTrash) {
            AnimationCardMove aniMove = new AnimationCardMove(card3D, field.getDeckZone(Deck.DeckType.MAIN));
            aniMove.setAnimationTracker(tracker);
            aniMove.play();
        }
    }
}
