package open.batoru.core;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import open.batoru.FXTestSupport;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.rooms.Room;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardLoader;
import open.batoru.game.FieldData;
import open.batoru.game.Zone;
import open.batoru.game.ZoneDeck;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.networking.NetworkFrame;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.networking.connection.GameSendActionAttempt;
import open.batoru.ui.UI;

/**
 * A game on the game tab for the engine tests, opened as the Rooms tab opens one (HOST's view, empty decks), whose
 * server is {@link #receiver}: requests get an empty answer and choices come back as sent (the server relays them).
 */
public final class EngineTestGame {

    /** The current game's receiver */
    public static RedirectedReceiver receiver;
    /** The last card id dealt to each player by {@link #deal} */
    private static final Map<Game.GamePlayerRole, Integer> lastIds = new HashMap<>();

    /**
     * Stands in for the server inside the test: it answers every sent packet itself at once.
     */
    private static final class LoopbackReceiver extends RedirectedReceiver {
        LoopbackReceiver() {
            // No connection behind it.
            super(null);
        }

        @Override
        public void sendAttempt(GameSendActionAttempt attempt) {
            // The packet is pipe-separated. split takes a regex, hence the escaped pipe.
            String[] p = attempt.getPacket().split("\\|");
            receive(switch (p[0]) {
                // Every answer repeats field 1 of the request.
                case "RQD" -> "RQD|" + p[1] + "|" + p[5]; // the known card, else none
                case "SHUF" -> "SHUF|" + p[1] + "|0";
                case "RET" -> "RET|" + p[1];
                // Anything else comes back unchanged, as the server relays choices to both
                // players.
                default -> attempt.getPacket();
            });
        }
    }

    public static Game open() throws Exception {
        // Flags 0 and room id 1, so it is not a replay.
        return open(0, 1, new LoopbackReceiver());
    }

    /**
     * Opens a game with the given flags, in a room with the given id (0 for a replay), whose server is the receiver.
     */
    public static Game open(int gameFlags, int roomId, RedirectedReceiver server) throws Exception {
        FXTestSupport.startProgram();
        return FXTestSupport.onFX(() -> {
            // One network frame is made and then kept for all later games.
            if (Player.getNetworkFrame() == null)
                Player.setNetworkFrame(new NetworkFrame());
            UI.getTabGame().prepareNewGame("Host", "Guest");
            Game game = new Game(gameFlags, 1, Game.GamePlayerRole.HOST,
                    new Room(roomId, CardConst.PlayFormat.ALL_STAR, Room.TimeLimit.NONE, 0));
            Game.setCurrentGame(game);
            UI.getTabGame().initNewGame();
            receiver = server;
            // Resets the counters on every open: HOST ids count up from 0, GUEST ids from 1000.
            // The first dealt ids are 1 and 1001.
            lastIds.putAll(Map.of(Game.GamePlayerRole.HOST, 0, Game.GamePlayerRole.GUEST, 1000));
            // The receiver is assigned first, since starting the game receiver reads it.
            Player.getNetworkFrame().startGameReceiver(receiver);
            return game;
        });
    }

    /**
     * Starts the first turn, as the last step of the game setup does.
     */
    public static void startTurns(Game game, Game.GamePlayerRole first) throws Exception {
        FXTestSupport.onFX(() -> {
            game.setGameState(Game.GameState.IN_GAME);
            game.getGameRules().setStartingPlayer(first);
            game.getGameRules().initFirstTurn();
            return null;
        });
    }

    /**
     * Puts a card known to both players onto a place of its owner's field (moved there from the deck).
     */
    public static CardIndex put(int id, String imageSet, GameConst.CardLocation location) throws Exception {
        // The move finishes later on the FX thread, so the wait is outside onFX. Waiting inside
        // would block the animation it waits for.
        CompletableFuture<CardIndex> moved = new CompletableFuture<>();
        FXTestSupport.onFX(() -> {
            // The owner is taken from the id, so the id must lie in that player's range.
            Game.GamePlayerRole role = CardIndex.getOriginalOwner(id);
            Card3D card3D = ((ZoneDeck) FieldData.getZoneByLocation(role, GameConst.CardLocation.DECK_MAIN)).addNewCard();
            CardIndex.assignCardFromShortPacketData(id + ":" + imageSet, card3D);
            AnimationCardMove move = new AnimationCardMove(card3D, FieldData.getZoneByLocation(role, location));
            move.setOnAnimationFinished(() -> moved.complete(card3D.getCardIndex()));
            move.play();
            return null;
        });
        return moved.get(20, TimeUnit.SECONDS);
    }

    /**
     * Deals a card to a place of a player, with no event: known to this client unless the image set is null.
     */
    public static CardIndex deal(Game.GamePlayerRole role, GameConst.CardLocation location, String imageSet) throws Exception {
        return FXTestSupport.onFX(() -> {
            Card card = imageSet != null ? CardLoader.getCardByImageSet(imageSet) : null;
            Zone deck = FieldData.getZoneByLocation(role, card == null || Deck.isMainDeckCard(card) ?
                    GameConst.CardLocation.DECK_MAIN : GameConst.CardLocation.DECK_LRIG);
            Card3D card3D = ((ZoneDeck) deck).addNewCard();
            // Cards with a null image set still get their 3D card linked.
            card3D.getCardIndex().setSourceCard3D(card3D);
            if (imageSet != null)
                CardIndex.assignCardFromShortPacketData(lastIds.merge(role, 1, Integer::sum) + ":" + imageSet, card3D);
            Zone zone = FieldData.getZoneByLocation(role, location);
            // When the place is the deck itself, the card stays there and is never moved.
            if (zone != deck) {
                deck.removeCardFromZoneList(card3D);
                zone.addCardToZoneList(card3D, Zone.ZonePosition.TOP);
                card3D.getCardIndex().setLocation(location);
                // Known to both players only in a public place; elsewhere only this client knows
                // it.
                card3D.getCardIndex().markAsKnownByBothPlayers(GameConst.CardLocation.isPublic(location));
                zone.snapCardsToPositions();
                deck.snapCardsToPositions();
            }
            return card3D.getCardIndex();
        });
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        // Reads the condition on the FX thread every 20 ms, for up to 30 s. On timeout it reports
        // the action the queue is stuck on.
        while (!FXTestSupport.onFX(condition)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out at " + FXTestSupport.onFX(() -> Game.getCurrentGame().getActionQueue().getCurrentAction()));
            Thread.sleep(20);
        }
    }

    public static void close() throws Exception {
        FXTestSupport.onFX(() -> {
            UI.getTabGame().closeGame(false);
            return null;
        });
    }

    private EngineTestGame() {}
}
