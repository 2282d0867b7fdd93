/*
 * Builds the end-of-game overlay: a large title, an optional subtitle, a button that closes the
 * game and a replay button that starts disabled with a waiting label. The screen is built first,
 * and receiveReplayData is called later with the replay checksum; it either marks the replay as
 * unavailable or turns the button into a download that saves the replay file. Saving goes either
 * to an automatic path or to a path the user picks, depending on the auto-save setting and on
 * whether the game has a fake receiver. dispose removes both button handlers.
 */
package open.batoru.game.overlay;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import open.batoru.Settings;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.networking.service.GameDataDownloadService;
import open.batoru.parsers.LanguageParser;
import open.batoru.replays.UtilReplays;
import open.batoru.ui.UI;
import open.batoru.ui.UIConst;

public class OverlayWinScreen extends StackPane implements Disposable {

    private final Button buttonEndGame;
    private final Button buttonReplay;

    public OverlayWinScreen(String message, String subtitle) {
        this.setBackground(UIConst.Style.BACKGROUND_OVERLAY);

        VBox boxMessage = new VBox();
        boxMessage.setSpacing(10.0d);
        Text text = new Text(message);
        text.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 72));
        text.setFill(Color.KHAKI);
        this.getChildren().add(text);

        // A null subtitle adds nothing; the 110 px top margin pushes the subtitle below the
        // centred 72 pt title.
        if(subtitle != null) {
            Text textSub = new Text(subtitle);
            textSub.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 16));
            textSub.setFill(Color.WHITE);
            this.getChildren().add(textSub);
            StackPane.setMargin(textSub, new Insets(110d, 0, 0, 0));
        }

        buttonEndGame = OverlayWindow.createButton(LanguageParser.getString("UI_GAME_MESSAGE_END_BUTTON"));
        // The flag passed to closeGame is true only when the current game has no fake receiver.
        buttonEndGame.setOnAction(e -> UI.getTabGame().closeGame(Game.getCurrentGame().getFakeReceiver() == null));

        StackPane.setAlignment(buttonEndGame, Pos.BOTTOM_CENTER);
        StackPane.setMargin(buttonEndGame, new Insets(0, 0, 220, 0));

        // The button stays disabled with the waiting label until receiveReplayData supplies a
        // usable checksum.
        buttonReplay = OverlayWindow.createButton(LanguageParser.getString("UI_GAME_MESSAGE_END_BUTTON_REPLAY_WAIT"));
        buttonReplay.setDisable(true);

        StackPane.setAlignment(buttonReplay, Pos.BOTTOM_CENTER);
        StackPane.setMargin(buttonReplay, new Insets(0, 0, 180, 0));

        // The replay button is hidden, and leaves the layout, only for a game that is not active
        // and has no source replay checksum.
        if(!Game.getCurrentGame().isActiveGame() && Game.getCurrentGame().getSourceReplayChecksum() == null) {
            buttonReplay.setVisible(false);
            buttonReplay.setManaged(false);
        }

        this.getChildren().addAll(buttonEndGame, buttonReplay);
    }

    public final void receiveReplayData(String checksum) {
        // A null, empty or "!3" checksum only changes the label and returns, so the button stays
        // disabled and gets no handler.
        if(checksum == null || checksum.isEmpty() || checksum.equals("!3")) {
            buttonReplay.setText(LanguageParser.getString("UI_GAME_MESSAGE_END_BUTTON_REPLAY_NO"));
            return;
        }

        buttonReplay.setText(LanguageParser.getString("UI_GAME_MESSAGE_END_BUTTON_REPLAY_DOWNLOAD"));
        buttonReplay.setDisable(false);
        buttonReplay.setOnAction(e -> {

            File newFile;

            // Auto-save skips the dialog only when there is no fake receiver; otherwise the user
            // picks the file.
            if(Settings.INSTANCE.shouldAutoSaveReplays() && Game.getCurrentGame().getFakeReceiver() == null) {
                Path directory;
                try {
                    directory = Path.of("replays/");
                    // If the replays folder cannot be created, the file goes to the working
                    // directory instead. For game id 42 that gives replays/game-42.replay or
                    // ./game-42.replay.
                    if(!Files.exists(directory)) Files.createDirectory(directory);
                }
                catch(IOException ex) {
                    directory = Path.of(".");
                }

                newFile = directory.resolve("game-" + Game.getCurrentGame().getGameId() + ".replay").toFile();
            }
            else {
                newFile = UtilReplays.showSaveReplayDialog(Game.getCurrentGame().getGameId());
            }

            // A null file, for example from the save dialog, cancels the download and leaves the
            // button enabled.
            if(newFile == null)
                return;

            buttonReplay.setText(LanguageParser.getString("UI_GAME_MESSAGE_END_BUTTON_REPLAY_DOWNLOAD_PROG"));
            // The button is disabled while downloading, so a second click cannot start a parallel
            // download.
            buttonReplay.setDisable(true);
            // The callback gets the temporary path of the downloaded data, re-enables the button
            // and copies the replay to the chosen file.
            GameDataDownloadService service = new GameDataDownloadService(checksum, pathTemp -> {
                buttonReplay.setText(LanguageParser.getString("UI_GAME_MESSAGE_END_BUTTON_REPLAY_DOWNLOAD"));
                buttonReplay.setDisable(false);
                UtilReplays.saveReplay(pathTemp, newFile);
            });
            service.start();
        });

        // fire runs the handler at once, so auto-save starts the download without a click.
        if(Settings.INSTANCE.shouldAutoSaveReplays()) {
            buttonReplay.fire();
        }
    }

    @Override
    public void dispose() {
        buttonEndGame.setOnAction(null);
        buttonReplay.setOnAction(null);
    }
}
