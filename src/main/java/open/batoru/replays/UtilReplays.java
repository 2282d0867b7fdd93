package open.batoru.replays;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;

import open.batoru.Log;
import open.batoru.core.Game;
import open.batoru.core.rooms.Room;
import open.batoru.data.CardConst;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

/**
 * Helpers for replays: the room of a local replay, and saving a downloaded replay.
 */
public final class UtilReplays {

    private static final String EXTENSION = ".replay";

    /**
     * @return the room (id 0) in which a local replay is played
     */
    public static Room prepareFakeRoom(CardConst.PlayFormat playFormat, String username, String usernameOP) {
        Room room = new Room(0, playFormat, Room.TimeLimit.NONE, 0);
        room.getPlayerData(Game.GamePlayerRole.HOST).setPlayerName(username);
        room.getPlayerData(Game.GamePlayerRole.GUEST).setPlayerName(usernameOP);
        return room;
    }

    /**
     * Asks where to save the replay of a game.
     *
     * @return the chosen file, or null if the dialog was cancelled
     */
    public static File showSaveReplayDialog(int gameId) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle(LanguageParser.getString("UI_GAME_MESSAGE_END_BUTTON_REPLAY_DOWNLOAD"));
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Replay (*" + EXTENSION + ")", "*" + EXTENSION));
        chooser.setInitialFileName("game-" + gameId + EXTENSION);
        File directory = new File("replays");
        if (directory.isDirectory()) chooser.setInitialDirectory(directory);
        return chooser.showSaveDialog(UI.getRoot().getScene().getWindow());
    }

    /**
     * Moves a downloaded replay to the file chosen for it.
     */
    public static void saveReplay(Path pathTemp, File file) {
        try {
            Files.move(pathTemp, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            Log.printMessage(ex);
            new Alert(Alert.AlertType.ERROR, LanguageParser.getString("UI_ALERT_REPLAY_SAVE") + "\n" + file).show();
        }
    }

    private UtilReplays() {}
}
