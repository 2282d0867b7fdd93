/*
 * Queues the start of a game as a chain of actions on the game's action queue and feeds that chain
 * from server packets. Packet handlers for GSTART and GDECK record the first player and build both
 * players' decks, and the first step completes only when both handlers and its own dispatch have
 * run. The choice steps send a SELC from the choosing client or wait for it on the other, and both
 * clients then act on the same echoed ids. Several steps queue further actions while they run, and
 * the queue order decides the order of play. dispose() removes the packet redirects.
 */
package open.batoru.core.gameplay;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;

import open.batoru.core.Deck;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.core.gameplay.actions.ActionAddToLifeCloth;
import open.batoru.core.gameplay.actions.ActionDraw;
import open.batoru.core.gameplay.actions.ActionGameEnd;
import open.batoru.core.gameplay.actions.ActionReturnToDeck;
import open.batoru.core.gameplay.actions.ActionShuffleDeck;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.phases.Phase;
import open.batoru.core.gameplay.pickers.CardPicker;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.rooms.Room;
import open.batoru.data.CardConst;
import open.batoru.game.PlayerField;
import open.batoru.game.PlayerHand;
import open.batoru.game.Zone;
import open.batoru.game.ZoneDeck;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Vector3D;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.game.animations.AnimationBorderIcon;
import open.batoru.game.animations.AnimationCardFlip;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowCard;
import open.batoru.networking.PacketParser;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

/**
 * The start of a game, queued the same way by both clients (see {@link Game#initStartActions()}):
 * <ol>
 * <li>read the game start (first player) and the decks from the server (GSTART, GDECK);</li>
 * <li>each player puts their level 0 LRIGs face down (the owner's client chooses, SELC with the ids);</li>
 * <li>shuffle, draw 5, mulligan (first player first: SELC with the ids put at the bottom of the deck);</li>
 * <li>7 cards into each life cloth, the LRIGs turn face up (RQD for the unknown ones) and the first player starts
 * the first turn.</li>
 * </ol>
 * It also ends the game when the server says so (GEND).
 */
public class GameSetup implements Disposable
{
    /**
     * Used once, by the draw step queued for each player.
     */
    private static final int START_HAND_SIZE = 5;
    /**
     * Used once, by the life cloth step queued for each player.
     */
    private static final int START_LIFE_CLOTH = 7;

    private final Game game;
    /**
     * Counts GDECK packets; each role sends two (MAIN and LRIG), so the start is complete at twice
     * the number of roles.
     */
    private int countDecksReceived;
    private boolean isStartReceived;
    /**
     * Kept so the packet handlers can complete the first step; cleared on dispose so late packets
     * complete nothing.
     */
    private StepAwaitStart stepAwaitStart;

    public GameSetup(Game game)
    {
        this.game = game;
    }

    /**
     * Queues the steps of the start of the game.
     */
    public void queueStartActions()
    {
        // The redirects are set before any step is queued, so packets that arrive before the first
        // step is dispatched are still recorded and counted.
        RedirectedReceiver receiver = Player.getNetworkFrame().getGameReceiver();
        receiver.setCustomPacketRedirectByToken("GSTART", this::onStartReceived);
        receiver.setCustomPacketRedirectByToken("GDECK", this::onDeckReceived);
        receiver.setCustomPacketRedirectByToken("GEND", this::onEndReceived);

        ActionQueue queue = game.getActionQueue();
        stepAwaitStart = new StepAwaitStart();
        queue.addAction(stepAwaitStart);
        // One placing step per role, in the enum's order, so both clients queue them alike.
        for (Game.GamePlayerRole role : Game.GamePlayerRole.values())
            queue.addAction(new StepPlaceLRIGs(role));
        queue.addAction(new StepForBothPlayers(role -> new ActionShuffleDeck(role, -1, Deck.DeckPosition.TOP)));
        queue.addAction(new StepForBothPlayers(role -> new ActionDraw(role, START_HAND_SIZE)));
        // The first player mulligans before the other; each mulligan step works out its role only
        // when dispatched.
        queue.addAction(new StepMulligan(true));
        queue.addAction(new StepMulligan(false));
        queue.addAction(new StepForBothPlayers(role -> new ActionAddToLifeCloth(role, START_LIFE_CLOTH, Deck.DeckPosition.TOP)));
        queue.addAction(new StepFlipLRIGs());
        queue.addAction(new StepStartFirstTurn());
    }

    // ################ PACKETS #################

    // GSTART|gameId|ownRoleId|firstRoleId|...
    private void onStartReceived(PacketParser packet)
    {
        // The first player's role is read from argument 2 only when the packet has more than two
        // arguments; otherwise the game keeps the role it already has.
        if (packet.getDataArgsNum() > 2)
            game.setFirstPlayerRole(Game.GamePlayerRole.getRoleById(Integer.parseInt(packet.getDataArgument(2))));
        isStartReceived = true;
        // Only the first GSTART is handled; the redirect is dropped at once.
        Player.getNetworkFrame().getGameReceiver().stopPacketRedirectByToken("GSTART");
        checkStartComplete();
    }

    // GDECK|roleId|MAIN|count or GDECK|roleId|LRIG|short|short...
    private void onDeckReceived(PacketParser packet)
    {
        // Argument 0 is the role id, argument 1 is MAIN for the main deck; any other value is
        // taken as the LRIG deck.
        Game.GamePlayerRole role = Game.GamePlayerRole.getRoleById(Integer.parseInt(packet.getDataArgument(0)));
        PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(role);
        if (packet.getDataArgument(1).equals("MAIN"))
        {
            ZoneDeck zoneDeck = field.getDeckZone(Deck.DeckType.MAIN);
            // The main deck comes only as a count, so the cards are created with no card data and
            // each index is linked back to its 3D card.
            int count = Integer.parseInt(packet.getDataArgument(2));
            for (int i = 0; i < count; i++)
            {
                Card3D card3D = zoneDeck.addNewCard();
                card3D.getCardIndex().setSourceCard3D(card3D);
            }
        }
        else
        {
            ZoneDeck zoneDeck = field.getDeckZone(Deck.DeckType.LRIG);
            // Each argument from 2 on is one LRIG deck card's short data, assigned to a new card
            // in that zone.
            for (int i = 2; i < packet.getDataArgsNum(); i++)
                CardIndex.assignCardFromShortPacketData(packet.getDataArgument(i), zoneDeck.addNewCard());
        }
        // With two roles, the fourth GDECK packet stops the redirect, and later GDECK packets are
        // ignored.
        if (++countDecksReceived == 2 * Game.GamePlayerRole.values().length)
            Player.getNetworkFrame().getGameReceiver().stopPacketRedirectByToken("GDECK");
        checkStartComplete();
    }

    private void checkStartComplete()
    {
        // An order id of -1 means the queue hasn't dispatched the step yet; completing it then
        // would find no queue to tell, so the check is repeated from the step's dispatch.
        if (isStartReceived && countDecksReceived == 2 * Game.GamePlayerRole.values().length
                && stepAwaitStart != null && stepAwaitStart.getOrderId() != -1)
            stepAwaitStart.setAsCompleted();
    }

    // GEND|winnerRoleId|reasonOrdinal[|checksum]
    private void onEndReceived(PacketParser packet)
    {
        int winnerId = Integer.parseInt(packet.getDataArgument(0));
        // A winner id of 0 gives a null winner role.
        Game.GamePlayerRole roleWinner = winnerId != 0 ? Game.GamePlayerRole.getRoleById(winnerId) : null;
        // The checksum is optional, as the third argument.
        String checksum = packet.getDataArgsNum() > 2 ? packet.getDataArgument(2) : null;
        // Once the game is already in POST_GAME, no second end action is queued, but the replay
        // data is still passed on.
        if (game.getGameState() != Game.GameState.POST_GAME)
        {
            // the game is over at once: what was running won't be answered any more
            game.getActionQueue().clear();
            game.getActionQueue().addAction(new ActionGameEnd(roleWinner, true));
        }
        ActionGameEnd.receiveReplayData(checksum);
    }

    // ################ STEPS #################

    /**
     * Sends a choice (SELC with card ids, 0 for none) of the player whose client chooses, or waits for it;
     * completes with the ids on both clients.
     */
    private abstract static class ChoiceStep extends GameAction<Integer>
    {
        /**
         * Not final: the mulligan steps only learn their role at dispatch.
         */
        Game.GamePlayerRole role;

        ChoiceStep(Game.GamePlayerRole role)
        {
            this.role = role;
        }

        final boolean isChoosing()
        {
            // With a fake receiver set, this client never chooses, and every choice is awaited
            // instead.
            return PlayerControl.isChoosingPlayer(role) && Game.getCurrentGame().getFakeReceiver() == null;
        }

        final void sendCards(List<CardIndex> cards)
        {
            StringJoiner data = new StringJoiner("|");
            // An empty list is sent as a single "0".
            data.setEmptyValue("0");
            cards.forEach(c -> data.add(String.valueOf(c != null ? c.getId() : 0)));
            // The sender also fills its results from the server's echo, so both clients read the
            // ids from an identical packet.
            sendChoice(this, "SELC", this::receiveChoice, data.toString());
        }

        final void awaitChoice()
        {
            waitForChoice(this, this::receiveChoice);
        }

        private void receiveChoice(PacketParser packet)
        {
            // Ids are read from argument 1 on; a 0 that was sent for "no card" is stored as 0.
            for (int i = 1; i < packet.getDataArgsNum(); i++)
                getDataTable().add(Integer.parseInt(packet.getDataArgument(i)));
            onChoiceReceived();
        }

        abstract void onChoiceReceived();
    }

    // Waits for the game start and both players' decks
    private class StepAwaitStart extends GameAction<Void>
    {
        @Override
        protected void dispatch()
        {
            // Completes at once when all packets have already arrived; otherwise the last packet
            // handler completes it.
            checkStartComplete();
        }
    }

    // The owner puts their level 0 LRIGs face down: center, then the assists left and right
    private static class StepPlaceLRIGs extends ChoiceStep
    {
        StepPlaceLRIGs(Game.GamePlayerRole role)
        {
            super(role);
        }

        @Override
        protected void dispatch()
        {
            if (!isChoosing())
            {
                awaitChoice();
                return;
            }
            // Scans the LRIG deck for level 0 cards: the first LRIG becomes the center, the first
            // two assists fill the sides, and cards with no reference are skipped.
            CardIndex center = null;
            List<CardIndex> assists = new ArrayList<>();
            ZoneDeck zoneDeck = getField(role).getDeckZone(Deck.DeckType.LRIG);
            for (Card3D card3D : zoneDeck.getZoneCardList())
            {
                CardIndex cardIndex = card3D.getCardIndex();
                if (cardIndex.getCardReference() == null || cardIndex.getCardReference().getLevel() != 0)
                    continue;
                if (cardIndex.getCardReference().getType() == CardConst.CardType.LRIG && center == null)
                    center = cardIndex;
                else if (cardIndex.getCardReference().getType() == CardConst.CardType.LRIG_ASSIST && assists.size() < 2)
                    assists.add(cardIndex);
            }
            // Always three entries, in the same order as the zones in onChoiceReceived; a missing
            // card is sent as 0.
            List<CardIndex> choice = new ArrayList<>();
            choice.add(center);
            choice.add(assists.size() > 0 ? assists.get(0) : null);
            choice.add(assists.size() > 1 ? assists.get(1) : null);
            sendCards(choice);
        }

        @Override
        void onChoiceReceived()
        {
            PlayerField field = getField(role);
            Zone[] zones = {field.getLRIGZone(), field.getLRIGAssistZoneLeft(), field.getLRIGAssistZoneRight()};
            List<Card3D> cards = new ArrayList<>();
            List<Zone> targets = new ArrayList<>();
            // Id i goes to zones[i], so a 0 or an unknown id leaves its zone empty without
            // shifting the others.
            for (int i = 0; i < getDataTable().size() && i < zones.length; i++)
            {
                CardIndex cardIndex = Game.getCurrentGame().getIndexRegistry().getIndex(getDataTable().get(i));
                if (cardIndex != null && cardIndex.getSourceCard3D() != null && zones[i] != null)
                {
                    cards.add(cardIndex.getSourceCard3D());
                    targets.add(zones[i]);
                }
            }
            // With no card to move, there is no animation to wait for, so the step ends here.
            if (cards.isEmpty())
            {
                setAsCompleted();
                return;
            }
            // The tracker waits for every move; only then are the cards set face down and the step
            // completed.
            AnimationTracker tracker = new AnimationTracker(cards.size());
            tracker.setOnTrackerAllFinished(() -> {
                cards.forEach(card3D -> card3D.getCardIndex().setCardFace(CardConst.CardFace.BACK));
                setAsCompleted();
            });
            for (int i = 0; i < cards.size(); i++)
            {
                AnimationCardMove aniMove = new AnimationCardMove(cards.get(i), targets.get(i));
                // The 180 degree turn around Y lays the card face down during the move.
                aniMove.setRotationOffset(new Vector3D(0, 180, 0));
                aniMove.setAnimationTracker(tracker);
                aniMove.play();
            }
        }
    }

    // Queues one action for each player, host first
    private static class StepForBothPlayers extends GameAction<Void>
    {
        /**
         * Builds the action for a role; called once per role.
         */
        private final Function<Game.GamePlayerRole, GameAction<?>> maker;

        StepForBothPlayers(Function<Game.GamePlayerRole, GameAction<?>> maker)
        {
            this.maker = maker;
        }

        @Override
        protected void dispatch()
        {
            // The step completes as soon as the actions are queued, without waiting for them to
            // finish.
            for (Game.GamePlayerRole role : Game.GamePlayerRole.values())
                Game.getCurrentGame().getActionQueue().addAction(maker.apply(role));
            setAsCompleted();
        }
    }

    // A player chooses cards of the hand to put at the bottom of the deck, draws as many, then shuffles
    private static class StepMulligan extends ChoiceStep
    {
        /**
         * Border icons on each hand card, stopped when the choice is confirmed.
         */
        private final List<AnimationBorderIcon> listAniBorder = new ArrayList<>();

        private final boolean isFirstPlayer;

        StepMulligan(boolean isFirstPlayer)
        {
            // The role stays null until dispatch, when GSTART has given the first player.
            super(null);
            this.isFirstPlayer = isFirstPlayer;
        }

        @Override
        protected void dispatch()
        {
            Game game = Game.getCurrentGame();
            // The second mulligan takes the opponent of the first player.
            role = isFirstPlayer ? game.getFirstPlayerRole() : Game.GamePlayerRole.getOpponentRole(game.getFirstPlayerRole());
            if (!isChoosing())
            {
                awaitChoice();
                return;
            }
            PlayerHand hand = getField(role).getHand();
            OverlayWindowCard window = new OverlayWindowCard(LanguageParser.getString("UI_GAME_WINDOW_MULLIGAN_TITLE"),
                    LanguageParser.getString("UI_GAME_WINDOW_MULLIGAN_DESC"), 0, hand.getTotalCards());
            // Any number of cards from 0 to the whole hand, and only cards still in the hand can
            // be picked.
            CardPicker picker = new CardPicker(0, hand.getTotalCards());
            picker.setOnPickValidate(hand::isCardInHand);
            picker.setOnPickHandled((card3D, wasAdded) -> {
                window.updatePickedCount(picker.getPickedCount(), picker);
                hand.setHoverAnimationLock(card3D, wasAdded);
            });
            for (Card3D card3D : hand.getZoneCardList())
            {
                AnimationBorderIcon aniBorder = new AnimationBorderIcon(card3D, TargetFilter.TargetHint.BOTTOM);
                aniBorder.play();
                listAniBorder.add(aniBorder);
            }
            game.getPlayerControl().setCurrentPicker(picker);
            // Confirming locks the window and picker, removes highlights and hover locks, and
            // sends the picked indexes.
            window.getConfirmButton().setOnAction(e -> {
                window.setLocked(true);
                picker.setLocked(true);
                AnimationBorderIcon.stopAll(listAniBorder);
                for (Card3D card3D : picker.getPickedList())
                {
                    card3D.getCardMeshBack().removeTextureLayer(UtilTextureLayer.TextureType.SELECTED.alias);
                    hand.setHoverAnimationLock(card3D, false);
                }
                game.getPlayerControl().setCurrentPicker(null);
                OverlayWindow.close(window);
                sendCards(picker.getPickedCardIndexList());
            });
            OverlayWindow.display(window);
        }

        @Override
        void onChoiceReceived()
        {
            Game game = Game.getCurrentGame();
            ActionReturnToDeck prevAction = null;
            List<CardIndex> cards = new ArrayList<>();
            // Ids of 0 and ids with no known index are dropped.
            for (int id : getDataTable())
                if (id != 0 && game.getIndexRegistry().getIndex(id) != null)
                    cards.add(game.getIndexRegistry().getIndex(id));
            // The returns are chained as done at once; with 2 cards they get index 0 and 1, both
            // with a count of 2.
            for (int i = 0; i < cards.size(); i++)
            {
                ActionReturnToDeck action = new ActionReturnToDeck(cards.get(i), Deck.DeckPosition.BOTTOM);
                action.setAtOnce(prevAction, i, cards.size());
                prevAction = action;
                game.getActionQueue().addAction(action);
            }
            // The player draws as many cards as were returned, then shuffles; with no card chosen
            // nothing is queued.
            if (!cards.isEmpty())
            {
                game.getActionQueue().addAction(new ActionDraw(role, cards.size()));
                game.getActionQueue().addAction(new ActionShuffleDeck(role, -1, Deck.DeckPosition.TOP));
            }
            setAsCompleted();
        }
    }

    // Turns every LRIG face up, one action each
    private static class StepFlipLRIGs extends GameAction<Void>
    {
        @Override
        protected void dispatch()
        {
            // One reveal step for the top card of each occupied LRIG zone, for every role.
            for (Game.GamePlayerRole role : Game.GamePlayerRole.values())
            {
                PlayerField field = getField(role);
                for (Zone zone : new Zone[] {field.getLRIGZone(), field.getLRIGAssistZoneLeft(), field.getLRIGAssistZoneRight()})
                    if (zone != null && zone.getTopCard() != null)
                        Game.getCurrentGame().getActionQueue().addAction(new StepRevealLRIG(zone.getTopCard().getCardIndex()));
            }
            setAsCompleted();
        }
    }

    // Turns a face down LRIG face up; the client that doesn't know it asks the server for it
    private static class StepRevealLRIG extends Phase.RevealCard
    {
        StepRevealLRIG(CardIndex cardIndex)
        {
            super(cardIndex);
        }

        @Override
        protected void onRevealed()
        {
            // Once the flip animation ends, the card faces up, is marked as known to both players,
            // and is recorded as the result.
            AnimationCardFlip aniFlip = new AnimationCardFlip(cardIndex.getSourceCard3D());
            aniFlip.setOnAnimationFinished(() -> {
                cardIndex.setCardFace(CardConst.CardFace.FRONT);
                cardIndex.markAsKnownByBothPlayers(true);
                getDataTable().add(cardIndex);
                setAsCompleted();
            });
            aniFlip.play();
        }
    }

    // The game begins: the first player's first turn
    private static class StepStartFirstTurn extends GameAction<Void>
    {
        @Override
        protected void dispatch()
        {
            Game game = Game.getCurrentGame();
            game.setGameState(Game.GameState.IN_GAME);
            Room room = game.getRoom();
            // Timers are set only in an active game with a time limit; a 10 minute limit gives
            // each player 600, the limit in seconds.
            if (game.isActiveGame() && room.getTimeLimitMode() != Room.TimeLimit.NONE)
            {
                for (Game.GamePlayerRole role : Game.GamePlayerRole.values())
                    game.setPlayerTimer(role, room.getTimeLimitMinutes() * 60);
                game.switchPlayerTimer(game.getFirstPlayerRole());
            }
            // The starting player is set before the first turn is started.
            game.getGameRules().setStartingPlayer(game.getFirstPlayerRole());
            game.getGameRules().initFirstTurn();
            setAsCompleted();
        }
    }

    private static PlayerField getField(Game.GamePlayerRole role)
    {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(role);
    }

    @Override
    public void dispose()
    {
        stepAwaitStart = null;
        // Checked so that dispose still works when the network frame or its receiver is already
        // gone.
        if (Player.getNetworkFrame() != null && Player.getNetworkFrame().getGameReceiver() != null)
        {
            Player.getNetworkFrame().getGameReceiver().stopPacketRedirectByToken("GSTART");
            Player.getNetworkFrame().getGameReceiver().stopPacketRedirectByToken("GDECK");
            Player.getNetworkFrame().getGameReceiver().stopPacketRedirectByToken("GEND");
        }
    }
}
