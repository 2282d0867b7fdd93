/*
 * Starts playback of a parsed replay, either as a local file with scrub controls or as a spectated
 * game fast-forwarded behind a black screen. Both public entry points lead into the private
 * play(). It first turns a failed parse into a blocking error alert. It then sets up a Game on the
 * shared network frame, configures the game tab for the chosen mode, starts a fake receiver that
 * feeds the recorded lines, and finally calls initStartActions. Everything here is static and
 * changes global UI and Game state, and Alert.showAndWait requires the JavaFX application thread.
 */
package open.batoru.replays;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;

import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.core.rooms.Room;
import open.batoru.game.overlay.OverlayReplayControls;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.networking.FakeGameReceiver;
import open.batoru.networking.NetworkFrame;
import open.batoru.networking.SpecFakeGameReceiver;
import open.batoru.networking.UsernameData;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;
import open.batoru.ui.UtilDispose;

public class ReplayStartProcedure {

    public static void play(ReplayDataParser replayData) {
        // For local playback, the room is built by UtilReplays from the replay's play format and
        // both usernames.
        play(replayData, UtilReplays.prepareFakeRoom(replayData.getPlayFormat(), replayData.getUsername(), replayData.getUsernameOP()));
    }

    public static void playAsSpectator(ReplayDataParser replayData, Room room) {
        // Spectators pass the room they are watching; its id selects the branch taken in play().
        play(replayData, room);
    }

    // Room id 0 plays a local replay file, otherwise the data comes from a spectated game
    private static void play(ReplayDataParser replayData, Room room) {
        ReplayDataParser.ParseResult parseResult = replayData.getParseResult();
        // showAndWait blocks until the user dismisses the alert, and nothing is started after any
        // failure.
        if (parseResult != ReplayDataParser.ParseResult.SUCCESS) {
            switch (parseResult) {
                case FAILED_TO_READ ->
                        new Alert(Alert.AlertType.ERROR, LanguageParser.getString("UI_ALERT_REPLAY") + "\n" +
                                replayData.getFileName()).showAndWait();
                case INVALID_FORMAT ->
                        new Alert(Alert.AlertType.ERROR, LanguageParser.getString("UI_ALERT_REPLAY_FORMAT")).showAndWait();
                // Shows the two versions side by side, for example "0.12.5 < 0.13.0-beta".
                case VERSION_NOT_SUPPORTED ->
                        new Alert(Alert.AlertType.ERROR, LanguageParser.getString("UI_ALERT_REPLAY_VERSION") + "\n" +
                                replayData.getReplayVersion() + " < " + ReplayDataParser.MIN_SUPPORTED_REPLAY_VERSION_STRING).showAndWait();
                default -> new Alert(Alert.AlertType.ERROR, "Unknown error!").showAndWait();
            }
            return;
        }
        // Create a network frame only if one doesn't already exist
        if (Player.getNetworkFrame() == null) {
            NetworkFrame networkFrame = new NetworkFrame();
            Player.setNetworkFrame(networkFrame);
        }
        UI.getTabGame().prepareNewGame(UsernameData.getClean(replayData.getUsername()), UsernameData.getClean(replayData.getUsernameOP()));
        Game game = new Game(0, replayData.getGameId(), replayData.getPlayerRole(), room);
        // Every later Game.getCurrentGame() call in this method resolves to the instance
        // registered here.
        Game.setCurrentGame(game);
        // Names are set per role, so the replay owner's role gets the first header name and the
        // opposite role gets the second.
        game.getRoom().getPlayerData(replayData.getPlayerRole()).setPlayerName(UsernameData.getClean(replayData.getUsername()));
        game.getRoom().getPlayerData(Game.GamePlayerRole.getOpponentRole(replayData.getPlayerRole())).setPlayerName(UsernameData.getClean(replayData.getUsernameOP()));
        // Appends the game id to the current tab title, for example " [#42]".
        UI.setTabInfo(UI.getTabGame(), UI.getTabInfo(UI.getTabGame()) + " [#" + replayData.getGameId() + "]");
        Game.getCurrentGame().setGameState(Game.GameState.GAME_SETUP); // Necessary step
        UI.getTabGame().initNewGame();
        FakeGameReceiver fakeReceiverGame;
        if (room.getRoomId() == 0) {
            fakeReceiverGame = new FakeGameReceiver(replayData.getData(), replayData.getTimestampGameStart(), null, 0);

            // Scrub buttons
            OverlayReplayControls replayControls = new OverlayReplayControls(fakeReceiverGame.getFinalOrder());
            // addFirst places the controls at the bottom of the StackPane's drawing order, so
            // every other overlay element is drawn above them.
            UI.getTabGame().getFieldSceneOverlay().getNode().getChildren().addFirst(replayControls);
            StackPane.setAlignment(replayControls, Pos.CENTER_LEFT);

            // These three overlay elements are moved 25 px in from the left edge, where the replay
            // controls are aligned.
            StackPane.setMargin(UI.getTabGame().getFieldSceneOverlay().getCardPreview(), new Insets(0.0d, 0.0d, 0.0d, 25.0d));
            StackPane.setMargin(UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar(), new Insets(0.0d, 0.0d, 0.0d, 25.0d));
            StackPane.setMargin(UI.getTabGame().getFieldSceneOverlay().getEffectsPane(), new Insets(0.0d, 0.0d, 0.0d, 25.0d));

            // Lets the controls follow each action as the queue dispatches it during playback.
            Game.getCurrentGame().getActionQueue().setOnActionDispatched(replayControls::onActionDispatched);
        }
        else {
            fakeReceiverGame = new SpecFakeGameReceiver(replayData.getData(), replayData.getTimestampGameStart(), replayData.getGameId());

            // Make the spectator replay go off blazingly fast
            game.getGameSpeedController().setMultiplier(0.01); // 100 times faster
            UI.getTabGame().getFieldSceneOverlay().showGameMessage(LanguageParser.getString("UI_GAME_MESSAGE_RECONNECT_FASTFORWARD"));
            // The black screen covers the fast-forward, and the cancel button added to it closes
            // the game with closeGame(false).
            UI.getTabGame().getFieldSceneOverlay().showBlackScreen(true);
            Button buttonCancel = OverlayWindow.createButton(LanguageParser.getString("UI_GAME_WINDOW_BUTTON_CANCEL"));
            buttonCancel.setOnAction(event -> {
                UI.getTabGame().closeGame(false);
            });
            // The 100 px top margin places the button below the centre of the black screen.
            StackPane.setMargin(buttonCancel, new Insets(100.0d, 0.0d, 0.0d, 0.0d));
            // When the button is disposed, its handler is cleared so the lambda no longer holds
            // the tab.
            UtilDispose.TEMP.setOnDisposed(buttonCancel, () -> buttonCancel.setOnAction(null));
            UI.getTabGame().getFieldSceneOverlay().getBlackScreenNode().getChildren().add(buttonCancel);
            // Registers the black screen with UtilDispose.TEMP, which ties the disposal of its
            // children, including the button, to it.
            UtilDispose.TEMP.attachChildDisposeListener(UI.getTabGame().getFieldSceneOverlay().getBlackScreenNode());
        }
        // In both modes the receiver is started on the network frame and also stored on the game.
        Player.getNetworkFrame().startGameReceiver(fakeReceiverGame);
        Game.getCurrentGame().setFakeReceiver(fakeReceiverGame);
        // Surrender, chat and report controls are hidden in either mode.
        UI.getTabGame().getFieldSceneOverlay().getGameControls().getButtonSurrender().setVisible(false);
        UI.getTabGame().getFieldSceneOverlay().getGameControls().getButtonChat().setVisible(false);
        UI.getTabGame().getFieldSceneOverlay().setReportButtonVisible(false);
        if (room.getRoomId() != 0) {
            UI.getTabGame().getFieldSceneOverlay().updateSpectatorControls(room.getSpectatorCountProperty().get() + 1); // +1 to count ourselves
        }
        // Runs last, after the receiver is running and the overlay is configured.
        Game.getCurrentGame().initStartActions();
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private ReplayStartProcedure() {
    }
}
