package open.batoru.core.gameplay.actions;

import java.net.UnknownHostException;

import open.batoru.Log;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.core.gameplay.GameAction;
import open.batoru.game.overlay.OverlayWinScreen;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.parsers.LanguageParser;
import open.batoru.replays.ReplayDataParser;
import open.batoru.ui.FX;
import open.batoru.ui.UI;

/**
 * Ends the game with a winner (none for a draw) and shows the win screen. When the engine ends it (a player
 * damaged without life cloth, an effect...), the server is told ({@code GAMEEND}); when the server ended it,
 * its replay checksum comes to the win screen through {@link #receiveReplayData(String)}.
 */
public class ActionGameEnd extends GameAction<Game.GamePlayerRole> {
    private static Game gameEnded;
    private static OverlayWinScreen winScreen;
    private static String checksumWaiting;
    private static boolean isChecksumWaiting;

    private final Game.GamePlayerRole roleWinner;
    private final boolean isEndedByServer;

    public ActionGameEnd(Game.GamePlayerRole roleWinner, boolean isEndedByServer) {
        this.roleWinner = roleWinner;
        this.isEndedByServer = isEndedByServer;
    }

    /**
     * Gives the replay checksum of the ended game to its win screen, now or once it shows.
     *
     * @param checksum The checksum, or null when there is no replay
     */
    public static void receiveReplayData(String checksum) {
        FX.run(() -> {
            if (winScreen != null && gameEnded == Game.getCurrentGame()) winScreen.receiveReplayData(checksum);
            else {
                gameEnded = Game.getCurrentGame();
                winScreen = null;
                checksumWaiting = checksum;
                isChecksumWaiting = true;
            }
        });
    }

    @Override
    protected void dispatch() {
        Game game = Game.getCurrentGame();
        if (game.getGameState() == Game.GameState.POST_GAME) {
            getDataTable().add(null);
            setAsCompleted();
            return;
        }
        game.setGameState(Game.GameState.POST_GAME);
        if (!isEndedByServer && game.isActiveGame() && game.getFakeReceiver() == null) {
            try {
                Player.getNetworkFrame().send("GAMEEND", roleWinner != null ? roleWinner.getId() : 0,
                        ReplayDataParser.GameEndReason.NORMAL.ordinal());
            } catch (UnknownHostException ex) {
                Log.printMessage(ex);
            }
        }
        OverlayWindow.clearWindows();
        UI.getTabGame().getFieldSceneOverlay().getWindowsNode().getChildren().clear();
        // A replay or a spectated game names the winner: "You" would be the recording player
        OverlayWinScreen screen = new OverlayWinScreen(roleWinner != null && !game.isActiveGame() ?
                LanguageParser.getString("UI_GAME_MESSAGE_WINNER").replace("%1", UI.getTabGame().getPlayerName(roleWinner)) :
                LanguageParser.getString(roleWinner == null ? "UI_GAME_MESSAGE_DRAW" :
                roleWinner == game.getPlayerRole() ? "UI_GAME_MESSAGE_WIN" : "UI_GAME_MESSAGE_LOSE"), null);
        UI.getTabGame().getFieldSceneOverlay().getNode().getChildren().add(screen);
        if (gameEnded == game && isChecksumWaiting) screen.receiveReplayData(checksumWaiting);
        gameEnded = game;
        winScreen = screen;
        isChecksumWaiting = false;
        getDataTable().add(roleWinner);
        setAsCompleted();
    }
}
