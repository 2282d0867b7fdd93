/*
 * Builds a sign-in form prefilled from the settings and sends the name and key to the server on a
 * background thread. The server's answers come back through two packet handlers that signIn
 * registers: onLogin stores the accepted login and enables the Rooms tab, and onDisconnected
 * disables it again. setLocked disables the form while an attempt is running. Only a failed
 * connection, a refused login or a disconnect unlock it; a successful sign-in leaves it locked.
 * openReplay works on its own: it parses a chosen replay file and starts it, closing any field
 * that is already open.
 */
package open.batoru.ui.home;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;

import open.batoru.Main;
import open.batoru.Settings;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.networking.NetworkFrame;
import open.batoru.networking.PacketParser;
import open.batoru.networking.UsernameData;
import open.batoru.parsers.LanguageParser;
import open.batoru.replays.ReplayDataParser;
import open.batoru.replays.ReplayStartProcedure;
import open.batoru.ui.UI;
import open.batoru.ui.UITab;

/**
 * Home tab: signs in to the game server with a name and the key the server
 * gave for it, both remembered in the settings. Signing in enables the Rooms
 * tab. A replay file can be opened without signing in.
 */
public class UITabHome extends UITab
{
    /**
     * These controls are fields because signIn, onLogin, onDisconnected and setLocked read or
     * change them after the constructor has run.
     */
    private final TextField fieldUsername = new TextField();
    private final PasswordField fieldKey = new PasswordField();
    private final Button buttonSignIn = new Button(LanguageParser.getString("UI_HOME_SIGN_IN"));
    private final Label labelStatus = new Label();

    public UITabHome()
    {
        Label labelTitle = new Label(LanguageParser.getString("UI_TITLE"));
        labelTitle.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 28));

        fieldUsername.setText(Settings.INSTANCE.getLastRememberedLoginUsername());
        fieldUsername.setPromptText(LanguageParser.getString("UI_HOME_USERNAME_HINT"));
        fieldKey.setText(Settings.INSTANCE.getLastRememberedLoginKey());
        fieldKey.setPromptText(LanguageParser.getString("UI_HOME_KEY_HINT"));
        // Enter in either field and a click on the button all lead to signIn. Its disabled-button
        // check keeps a second attempt from starting while one is still running.
        fieldUsername.setOnAction(e -> signIn());
        fieldKey.setOnAction(e -> signIn());
        buttonSignIn.setOnAction(e -> signIn());
        buttonSignIn.setDefaultButton(true);
        labelStatus.setWrapText(true);

        // The two arguments are the horizontal and vertical gaps between the form's cells.
        GridPane form = new GridPane(10, 10);
        form.addRow(0, new Label(LanguageParser.getString("UI_HOME_USERNAME")), fieldUsername);
        form.addRow(1, new Label(LanguageParser.getString("UI_HOME_KEY")), fieldKey);
        // Column 1, row 2 puts the button under the two input fields rather than under their
        // labels.
        form.add(buttonSignIn, 1, 2);
        form.setAlignment(Pos.CENTER);

        Button buttonReplay = new Button(LanguageParser.getString("UI_HOME_OPEN_REPLAY"));
        buttonReplay.setOnAction(e -> openReplay());

        VBox content = new VBox(20, labelTitle, new Label(LanguageParser.getString("UI_HOME_DESC")), form, labelStatus,
                buttonReplay);
        content.setAlignment(Pos.TOP_CENTER);
        content.setMaxWidth(500);
        addToTab(content, Position.CENTER, new Insets(60, 20, 20, 20));
    }

    private void signIn()
    {
        // A locked form means an attempt is still running or the user is already signed in, so the
        // call is ignored.
        if (buttonSignIn.isDisabled())
            return;
        // Both values are trimmed, so spaces picked up when pasting are not sent to the server.
        String username = fieldUsername.getText().trim();
        String key = fieldKey.getText().trim();
        setLocked(true);
        showStatus(LanguageParser.getString("UI_HOME_CONNECTING"), false);

        // One frame is created the first time and reused after that. Its handlers are set again on
        // every attempt, and the typed key is captured so that onLogin can fall back to it.
        if (Player.getNetworkFrame() == null)
            Player.setNetworkFrame(new NetworkFrame());
        NetworkFrame frame = Player.getNetworkFrame();
        frame.setPacketHandler("LOGIN", packet -> onLogin(packet, key));
        frame.setPacketHandler(NetworkFrame.TOKEN_DISCONNECTED, packet -> onDisconnected());
        UI.getTabRooms().attach(frame);

        // connect and login block, so they run off the FX thread. Only an IOException is handled
        // here. The server's answer arrives later through the LOGIN handler.
        Thread thread = new Thread(() -> {
            try {
                frame.connect();
                frame.login(username, key);
            }
            catch (IOException ex) {
                // The error is shown through runLater because the controls may only be changed on
                // the FX thread.
                Platform.runLater(() -> {
                    showStatus(LanguageParser.getString("UI_HOME_ERROR_CONNECT") + "\n" + ex.getMessage(), true);
                    setLocked(false);
                });
            }
        }, "Sign in");
        // As a daemon, the thread does not keep the program running if the window is closed while
        // it waits.
        thread.setDaemon(true);
        thread.start();
    }

    private void openReplay()
    {
        Game game = Game.getCurrentGame();
        // A game counts as live only when it is active, not yet in POST_GAME, and the frame is
        // still connected. In that case the game tab is shown instead of opening a file.
        if (game != null && game.isActiveGame() && game.getGameState() != Game.GameState.POST_GAME
                && Player.getNetworkFrame().isConnected()) {
            UI.selectTab(UI.getTabGame()); // a live game runs: it is shown instead
            return;
        }
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Replay", "*.replay"));
        File directory = new File("replays/");
        if (directory.isDirectory())
            fileChooser.setInitialDirectory(directory);
        File file = fileChooser.showOpenDialog(Main.getStage());
        if (file == null)
            return;
        // The file is parsed before anything is closed. The open field is closed only when parsing
        // succeeded, so a bad file leaves the current view alone. play receives the data whatever
        // the result was.
        ReplayDataParser replayData = new ReplayDataParser(file.toPath());
        replayData.parse();
        if (UI.getTabGame().getFieldScene() != null && replayData.getParseResult() == ReplayDataParser.ParseResult.SUCCESS)
            UI.getTabGame().closeGame(false); // the open replay, spectated or ended game
        ReplayStartProcedure.play(replayData);
    }

    private void onLogin(PacketParser packet, String key)
    {
        // A reply counts as success only when it has at least three arguments and the first is
        // "!1". Argument 1 is the name and argument 2 the new key. For example, with arguments
        // "!1", "name", "" the typed key is saved and shown again.
        if (packet.getDataArgsNum() >= 3 && packet.getDataArgument(0).equals("!1")) {
            String username = packet.getDataArgument(1);
            String newKey = packet.getDataArgument(2);
            Player.setUsername(username);
            Settings.INSTANCE.setLastRememberedLoginInfo(username, newKey.isEmpty() ? key : newKey);
            fieldUsername.setText(username);
            fieldKey.setText(newKey.isEmpty() ? key : newKey);
            showStatus(LanguageParser.getString("UI_HOME_SIGNED_IN") + " " + UsernameData.getClean(username), false);
            UI.setTabEnabled(UI.getTabRooms(), true);
        } else {
            // The reason picks the language string: reason "X" looks up "UI_HOME_ERROR_X". A reply
            // with fewer than two arguments looks up "UI_HOME_ERROR_".
            String reason = packet.getDataArgsNum() >= 2 ? packet.getDataArgument(1) : "";
            showStatus(LanguageParser.getString("UI_HOME_ERROR_" + reason), true);
            setLocked(false);
        }
    }

    private void onDisconnected()
    {
        // Clears the signed-in name, resets and disables the Rooms tab, then unlocks the form so
        // the user can sign in again.
        Player.setUsername("");
        UI.getTabRooms().onDisconnected();
        UI.setTabEnabled(UI.getTabRooms(), false);
        showStatus(LanguageParser.getString("UI_HOME_ERROR_DISCONNECTED"), true);
        setLocked(false);
    }

    private void setLocked(boolean set)
    {
        // One flag covers the button and both fields, so they are always locked or unlocked
        // together.
        buttonSignIn.setDisable(set);
        fieldUsername.setDisable(set);
        fieldKey.setDisable(set);
    }

    private void showStatus(String text, boolean isError)
    {
        labelStatus.setText(text);
        // Errors are red; progress and success messages are gray.
        labelStatus.setTextFill(isError ? Color.RED : Color.GRAY);
    }
}
