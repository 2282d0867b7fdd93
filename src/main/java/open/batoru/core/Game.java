package open.batoru.core;

import java.net.UnknownHostException;
import java.util.EnumMap;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.util.Duration;

import open.batoru.Log;
import open.batoru.core.gameplay.ActionQueue;
import open.batoru.core.gameplay.CardIndexRegistry;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.GameLog;
import open.batoru.core.gameplay.GameRules;
import open.batoru.core.gameplay.GameSetup;
import open.batoru.core.gameplay.IdleStateCoordinator;
import open.batoru.core.gameplay.callback.CallbackThread;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.rooms.Room;
import open.batoru.networking.FakeGameReceiver;
import open.batoru.networking.SpecFakeGameReceiver;

/**
 * A game of WIXOSS as this client runs it: the played one, a replay, or a spectated one.
 * <p>Design note: both clients run the same engine on the same events, so every game action happens in the same
 * order on both sides and gets the same order id. Each game owns its rules ({@link GameRules}: phases, turn, rule
 * checks, effect and rule processing), its {@link ActionQueue} (with the {@link IdleStateCoordinator} that tells the
 * current phase when nothing runs), the player control, the card index registry, the chrono scheduler (durations of
 * effects), the game log records and the data of each player. Hidden information and every choice go through the
 * server (see the protocol notes); replays and spectated games feed the recorded packets through a
 * {@link FakeGameReceiver} instead. The FX thread runs the actions; effects run on callback threads that block on the
 * actions they queue.</p>
 * <p>{@link #getCurrentGame()} is the game shown in the game tab.</p>
 */
public class Game implements Disposable
{
    /**
     * The two players of a game. Role ids on the wire: HOST 1, GUEST 2 (0 is nobody).
     */
    public enum GamePlayerRole
    {
        /**
         * These are the ids sent on the wire; getRoleById maps them back.
         */
        HOST(1),
        GUEST(2),
        ;

        private final int id;

        GamePlayerRole(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /**
         * @throws IllegalArgumentException If no role has that id
         */
        public static GamePlayerRole getRoleById(int id)
        {
            // An unknown id, including 0 for nobody, throws instead of returning null.
            for (GamePlayerRole role : values())
                if (role.id == id)
                    return role;
            throw new IllegalArgumentException("No player role with id " + id);
        }

        /**
         * @return The other player's role (null for null)
         */
        public static GamePlayerRole getOpponentRole(GamePlayerRole role)
        {
            if (role == null)
                return null;
            return role == HOST ? GUEST : HOST;
        }
    }

    /**
     * Stages of a game.
     */
    public enum GameState
    {
        /** The field is being prepared: decks, LRIGs, hands, mulligan, life cloth */
        GAME_SETUP,
        /** Turns are being played */
        IN_GAME,
        /** The game has ended (win screen) */
        POST_GAME,
    }

    /**
     * Controls how fast the game's animations run.
     */
    public static class GameSpeedController
    {
        private double multiplier = 1.0;

        /**
         * @param multiplier Factor applied to the duration of animations and waits (0.01 = 100 times faster)
         */
        public void setMultiplier(double multiplier)
        {
            // A zero, negative or NaN factor falls back to 1.0, so durations never become zero or
            // negative.
            this.multiplier = multiplier > 0 ? multiplier : 1.0;
        }

        public double getMultiplier()
        {
            return multiplier;
        }
    }

    /** Flag of a live game that this client plays */
    public static final int FLAG_ACTIVE = 1;

    /**
     * There is one current game for the whole client; only setCurrentGame changes it, and close
     * leaves it in place.
     */
    private static Game currentGame;

    private final int gameFlags;
    private final int gameId;
    private final GamePlayerRole playerRole;
    private final Room room;
    private GameState gameState = GameState.GAME_SETUP;
    private GamePlayerRole firstPlayerRole;

    /**
     * Declared before the queue because field initialisers run in order and the queue is given the
     * coordinator.
     */
    private final IdleStateCoordinator idleCoordinator = new IdleStateCoordinator();
    private final ActionQueue actionQueue = new ActionQueue(idleCoordinator);
    private final GameRules gameRules;
    private final PlayerControl playerControl = new PlayerControl();
    private final CardIndexRegistry indexRegistry = new CardIndexRegistry();
    private final ChronoRecordScheduler chronoScheduler = new ChronoRecordScheduler();
    private final GameLog gameLog = new GameLog();
    private final EnumMap<GamePlayerRole, PlayerGameData> playerData = new EnumMap<>(GamePlayerRole.class);
    private final GameSpeedController speedController = new GameSpeedController();
    /**
     * Receives this during construction, before the constructor body sets gameRules and fills the
     * player data and timers, so its constructor must not read them.
     */
    private final GameSetup gameSetup = new GameSetup(this);
    private FakeGameReceiver fakeReceiver;
    private String sourceReplayChecksum;

    // seconds left to each player
    private final EnumMap<GamePlayerRole, Integer> playerTimers = new EnumMap<>(GamePlayerRole.class);
    /**
     * Null while no clock runs.
     */
    private GamePlayerRole roleTimerRunning;
    /**
     * Created on the first switchPlayerTimer and dropped when the timers stop.
     */
    private Timeline timelineTimer;

    /**
     * @param gameFlags {@link #FLAG_ACTIVE} for a live game this client plays, 0 for a replay or a spectated game
     * @param gameId Id of the game on the server
     * @param playerRole Role of this client's player (the replay's or the spectated perspective)
     * @param room Room the game is played in (id 0 for a local replay)
     */
    public Game(int gameFlags, int gameId, GamePlayerRole playerRole, Room room)
    {
        this.gameFlags = gameFlags;
        this.gameId = gameId;
        this.playerRole = playerRole;
        this.room = room;
        gameRules = new GameRules();
        // Every role gets data and a zero timer, so lookups and the timer merge never meet a
        // missing entry.
        for (GamePlayerRole role : GamePlayerRole.values())
        {
            playerData.put(role, new PlayerGameData());
            playerTimers.put(role, 0);
        }
    }

    public static Game getCurrentGame()
    {
        return currentGame;
    }

    public static void setCurrentGame(Game game)
    {
        currentGame = game;
    }

    // ################ IDENTITY #################

    public int getGameId()
    {
        return gameId;
    }

    /**
     * @return The role of this client's player
     */
    public GamePlayerRole getPlayerRole()
    {
        return playerRole;
    }

    public Room getRoom()
    {
        return room;
    }

    /**
     * @return True for a live game this client plays (not a replay nor a spectated game)
     */
    public boolean isActiveGame()
    {
        // Tests only this bit, so other flags may be set alongside it.
        return (gameFlags & FLAG_ACTIVE) != 0;
    }

    /**
     * @return True when the client sees both players' cards (spectating: the recording shows every card)
     */
    public boolean isNeutralPerspectiveGame()
    {
        // Only a SpecFakeGameReceiver gives true; a replay receiver, a live game or a disposed
        // game gives false.
        return fakeReceiver instanceof SpecFakeGameReceiver;
    }

    public GameState getGameState()
    {
        return gameState;
    }

    public void setGameState(GameState gameState)
    {
        this.gameState = gameState;
        // Reaching POST_GAME stops both clocks; other states leave them as they are.
        if (gameState == GameState.POST_GAME)
            stopPlayerTimers();
    }

    /**
     * @return The player who plays the first turn, or null until the game start packet is read
     */
    public GamePlayerRole getFirstPlayerRole()
    {
        return firstPlayerRole;
    }

    public void setFirstPlayerRole(GamePlayerRole firstPlayerRole)
    {
        this.firstPlayerRole = firstPlayerRole;
    }

    // ################ PARTS #################

    public GameRules getGameRules()
    {
        return gameRules;
    }

    public ActionQueue getActionQueue()
    {
        return actionQueue;
    }

    public IdleStateCoordinator getIdleStateCoordinator()
    {
        return idleCoordinator;
    }

    public PlayerControl getPlayerControl()
    {
        return playerControl;
    }

    public CardIndexRegistry getIndexRegistry()
    {
        return indexRegistry;
    }

    public ChronoRecordScheduler getChronoScheduler()
    {
        return chronoScheduler;
    }

    public GameLog getGameLog()
    {
        return gameLog;
    }

    public GameSpeedController getGameSpeedController()
    {
        return speedController;
    }

    public PlayerGameData getPlayerGameData(GamePlayerRole role)
    {
        return playerData.get(role);
    }

    /**
     * @return The data of this client's player
     */
    public PlayerGameData getOwnPlayerData()
    {
        // Indexed by playerRole, so in a replay or a spectated game this is the chosen
        // perspective's data.
        return playerData.get(playerRole);
    }

    /**
     * @return The data of this client's player (what this client has seen privately)
     */
    public PlayerGameData getGameData()
    {
        // The same object as getOwnPlayerData.
        return getOwnPlayerData();
    }

    /**
     * @return The receiver of a replay or a spectated game, or null for a live game
     */
    public FakeGameReceiver getFakeReceiver()
    {
        return fakeReceiver;
    }

    public void setFakeReceiver(FakeGameReceiver fakeReceiver)
    {
        this.fakeReceiver = fakeReceiver;
    }

    /**
     * @return The checksum of the recording this game is replayed from, when known (a spectated game), else null
     */
    public String getSourceReplayChecksum()
    {
        return sourceReplayChecksum;
    }

    public void setSourceReplayChecksum(String checksum)
    {
        sourceReplayChecksum = checksum;
    }

    // ################ TIMERS #################

    /**
     * Sets the time left to a player, in seconds.
     */
    public void setPlayerTimer(GamePlayerRole role, int seconds)
    {
        // Negative times are stored as 0, and a clock at 0 no longer ticks.
        playerTimers.put(role, Math.max(seconds, 0));
    }

    /**
     * Makes the time of a player run, the other's being stopped. When this client's player runs out of time in a
     * live game, the server is told.
     */
    public void switchPlayerTimer(GamePlayerRole role)
    {
        // Only changes which clock runs: one Timeline, created on the first call, ticks for
        // whichever role is set.
        roleTimerRunning = role;
        if (timelineTimer == null)
        {
            // KeyFrame handlers run on the JavaFX application thread, the thread the class notes
            // give to the actions.
            timelineTimer = new Timeline(new KeyFrame(Duration.seconds(1), e -> tickPlayerTimer()));
            timelineTimer.setCycleCount(Timeline.INDEFINITE);
            timelineTimer.play();
        }
    }

    private void tickPlayerTimer()
    {
        // No tick happens outside IN_GAME, with no running role, or at 0, so clocks set during
        // setup hold still and never go below 0.
        if (roleTimerRunning == null || gameState != GameState.IN_GAME || playerTimers.get(roleTimerRunning) <= 0)
            return;
        // merge returns the new value, so only the step from 1 to 0 sends TOUT, and only for this
        // client's own player in a live game.
        if (playerTimers.merge(roleTimerRunning, -1, Integer::sum) == 0 && roleTimerRunning == playerRole && isActiveGame())
        {
            try
            {
                // A failure to send is only logged; the game goes on locally.
                Player.getNetworkFrame().send("TOUT");
            }
            catch (UnknownHostException ex)
            {
                Log.printMessage(ex);
            }
        }
    }

    private void stopPlayerTimers()
    {
        // Clearing both lets a later switchPlayerTimer start a fresh Timeline.
        roleTimerRunning = null;
        if (timelineTimer != null)
        {
            timelineTimer.stop();
            timelineTimer = null;
        }
    }

    // ################ SETUP #################

    /**
     * Queues the start of the game, done the same way by both clients: read the game start and the decks, put the
     * LRIGs face down, shuffle, draw 5, mulligan, put 7 cards in each life cloth, turn the LRIGs face up and let the
     * first player play the first turn. Called once the game tab shows the new field.
     */
    public void initStartActions()
    {
        gameSetup.queueStartActions();
    }

    /**
     * Gives up the game: the server ends it (GEND). Only in a live game not over yet.
     */
    public void surrender()
    {
        // Replays, spectated games and games already over send nothing.
        if (!isActiveGame() || gameState == GameState.POST_GAME)
            return;
        try
        {
            Player.getNetworkFrame().send("SURR");
        }
        catch (UnknownHostException ex)
        {
            Log.printMessage(ex);
        }
    }

    /**
     * Closes the game when its field is closed: everything it runs stops. It stays the current game until another
     * one is set, for the views still being disposed.
     */
    public void close()
    {
        // Set directly rather than through setGameState; dispose stops the timers anyway.
        gameState = GameState.POST_GAME;
        dispose();
    }

    @Override
    public void dispose()
    {
        // Clocks stop first, so no tick can send TOUT while the parts are torn down.
        stopPlayerTimers();
        // Effect threads block on the actions they queue, so they are interrupted before the queue
        // is disposed.
        CallbackThread.interruptAll();
        gameSetup.dispose();
        actionQueue.dispose();
        idleCoordinator.dispose();
        gameRules.dispose();
        playerControl.dispose();
        chronoScheduler.dispose();
        gameLog.dispose();
        indexRegistry.dispose();
        playerData.values().forEach(PlayerGameData::dispose);
        // Only the reference is dropped; from here on isNeutralPerspectiveGame returns false.
        fakeReceiver = null;
    }
}
