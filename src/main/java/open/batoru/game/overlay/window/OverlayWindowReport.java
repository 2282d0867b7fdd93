/*
 * Shows a report window with a text area for the player's message. On Send, an empty message only
 * closes the window. Otherwise the code keeps up to 500 characters of the message and joins the
 * last 12 log lines, capped at 2048 characters. It then form-encodes both with the game id and the
 * username and posts them from a background thread. The window stays locked while the request
 * runs. Results are shown as alerts on the JavaFX thread, and the window is unlocked in a finally
 * block, so it unlocks after both success and failure.
 */
package open.batoru.game.overlay.window;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;

import open.batoru.Log;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.networking.HTTPPostRequest;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

/**
 * Popup window to send a report message
 * about the current game together with
 * the last log messages.
 */
public class OverlayWindowReport extends OverlayWindow {
    
    /**
     * Characters of the message beyond this count are dropped before sending.
     */
    private static final int MAX_MESSAGE_LENGTH = 500;
    /**
     * Limit on the joined log text; anything past it is cut off.
     */
    private static final int MAX_LOG_LENGTH = 2048;
    
    ////////////////////////////////////////////////////////////////////
    
    /**
     * Text area for the report message.
     */
    private final TextArea textArea;
    
    ////////////////////////////////////////////////////////////////////
    
    public OverlayWindowReport() {
        super(LanguageParser.getString("UI_GAME_REPORT_BUTTON"), "", "border3", "border3");
        setMaxHeight(250.0);
        
        this.textArea = new TextArea();
        this.textArea.setPromptText(LanguageParser.getString("UI_GAME_REPORT_MESSAGE_HINT"));
        VBox.setMargin(this.textArea, new Insets(0, 20, 0, 20));
        getContentNode().getChildren().add(this.textArea);
        
        getConfirmButton().setText(LanguageParser.getString("UI_GAME_WINDOW_BUTTON_SEND"));
        getConfirmButton().setOnAction(e -> {
            if (this.textArea.getLength() == 0) {
                // Nothing to send, just close the window.
                UI.getTabGame().getFieldSceneOverlay().toggleReportWindow();
                return;
            }
            
            // For example, a 650-character message is sent as its first 500 characters.
            String message = this.textArea.getText(0, Math.min(MAX_MESSAGE_LENGTH, this.textArea.getLength()));
            String log;
            // readLastMessages may return null, and in that case an empty log is sent.
            List<String> lastLogMessages = Log.readLastMessages(12);
            
            if (lastLogMessages != null) {
                log = String.join("\n", lastLogMessages);
                if (log.length() > MAX_LOG_LENGTH)
                    log = log.substring(0, MAX_LOG_LENGTH);
            } else {
                log = "";
            }
            
            // The game id is appended as it is, while the other values are URL-encoded in UTF-8 so
            // that an & or = in the message cannot split the fields.
            String data = "gameId=" + Game.getCurrentGame().getGameId()
                    + "&username=" + URLEncoder.encode(Player.getUsername(), StandardCharsets.UTF_8)
                    + "&message=" + URLEncoder.encode(message, StandardCharsets.UTF_8)
                    + "&log=" + URLEncoder.encode(log, StandardCharsets.UTF_8);
            
            // Locking before the thread starts blocks a second click from sending a duplicate
            // report.
            setLocked(true);
            
            // The request runs on a separate thread so the UI does not freeze, and every UI change
            // goes back through Platform.runLater.
            new Thread(() -> {
                HTTPPostRequest request = new HTTPPostRequest();
                try {
                    Properties props = request.send("https://service.example/game/service/report.php", data);
                    String responseCode = props.getProperty("response");
                    
                    Platform.runLater(() -> {
                        // Only the exact expected code counts as success; a missing response
                        // property shows up as null in the alert.
                        if (responseCode == null || !responseCode.equals("!1")) {
                            // Not success
                            new Alert(Alert.AlertType.ERROR, LanguageParser.getString("UI_ALERT_REPORT_FAIL") + "\n\nResponse code: " + responseCode).show();
                        } else {
                            // Success
                            new Alert(Alert.AlertType.INFORMATION, LanguageParser.getString("UI_ALERT_REPORT_SUCCESS")).show();
                            this.textArea.clear();
                            // The window closes only on success, so after a failure the text is
                            // kept for a retry.
                            UI.getTabGame().getFieldSceneOverlay().toggleReportWindow();
                        }
                    });
                } catch (IOException | InterruptedException e2) {
                    Platform.runLater(() -> new Alert(Alert.AlertType.ERROR, LanguageParser.getString("UI_ALERT_REPORT_FAIL")).show());
                } finally {
                    // This is queued after the result alert, so the window unlocks after the
                    // outcome has been shown, in every case.
                    Platform.runLater(() -> setLocked(false));
                }
            }).start();
        });
    }
    
    ////////////////////////////////////////////////////////////////////
    
    @Override
    public void setLocked(boolean set) {
        super.setLocked(set);
        // Disabling the text area stops the message from being edited while a report is being
        // sent.
        this.textArea.setDisable(set);
    }
    
}
