package open.batoru.ui.game;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import open.batoru.core.Game;
import open.batoru.data.CardConst;
import open.batoru.game._3d.CardViewUnderCardsButton;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.overlay.FieldScene;
import open.batoru.game.overlay.FieldSceneOverlay;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.ui.UI;
import open.batoru.ui.UIConst;
import open.batoru.ui.UITab;

/**
 * The tab of the game being played, watched or replayed: the 3D field with its overlay.
 * Its title shows the players' names while a game is open.
 */
public class UITabGame extends UITab {

    private final StackPane container = new StackPane();
    private FieldScene fieldScene;
    private FieldSceneOverlay fieldSceneOverlay;
    private String playerName = "";
    private String playerNameOP = "";

    public UITabGame() {
        container.setMinSize(0, 0);
        addToTab(container, Position.CENTER, Insets.EMPTY);
    }

    /**
     * Opens the tab for a new game between the given players (the first one is the player of this
     * client, or the player whose replay it is), closing the previous game's field if any.
     */
    public void prepareNewGame(String name, String nameOP) {
        if (fieldScene != null) clear();
        playerName = name;
        playerNameOP = nameOP;
        UI.setTabInfo(this, ": " + name + " vs " + nameOP);
        UI.selectTab(this);
    }

    /**
     * Builds the field and its overlay for the current game ({@link Game#getCurrentGame()}).
     */
    public void initNewGame() {
        if (fieldScene != null) clear();
        //A dark fill under the field's background image, which may be missing
        Background background = Game.getCurrentGame().getRoom() != null && Game.getCurrentGame().getRoom().getPlayFormat() == CardConst.PlayFormat.KEY_SELECTION
                ? UIConst.Style.BACKGROUND_GAME_FIELD_KEY : UIConst.Style.BACKGROUND_GAME_FIELD;
        container.setBackground(new Background(List.of(new BackgroundFill(Color.rgb(24, 24, 32), null, null)), background.getImages()));
        fieldScene = new FieldScene(Game.getCurrentGame().getPlayerRole(), container);
        fieldSceneOverlay = new FieldSceneOverlay();
        container.getChildren().setAll(fieldScene.getNode(), fieldSceneOverlay.getNode());
    }

    /**
     * Ends the current game and closes its field, then goes back to the rooms (after a game that was
     * played) or to the home tab (after a replay or a spectated game).
     */
    public void closeGame(boolean returnToRooms) {
        if (Game.getCurrentGame() != null) Game.getCurrentGame().close();
        clear();
        UI.setTabInfo(this, "");
        UI.selectTab(returnToRooms ? UI.getTabRooms() : UI.getTabHome());
        UI.setTabEnabled(this, false);
    }

    private void clear() {
        AnimationTracker.stopRunningAnimations();
        OverlayWindow.clearWindows();
        CardViewUnderCardsButton.clearAllowedUnderTargetsList();
        container.getChildren().clear();
        if (fieldSceneOverlay != null) fieldSceneOverlay.dispose();
        if (fieldScene != null) fieldScene.dispose();
        fieldSceneOverlay = null;
        fieldScene = null;
    }

    /**
     * @return the field of the current game, or null if no game is open
     */
    public FieldScene getFieldScene() {
        return fieldScene;
    }

    /**
     * @return the overlay of the current game's field, or null if no game is open
     */
    public FieldSceneOverlay getFieldSceneOverlay() {
        return fieldSceneOverlay;
    }

    /**
     * @return the name of a player of the current game
     */
    public String getPlayerName(Game.GamePlayerRole rolePlayer) {
        return Game.getCurrentGame() != null && rolePlayer == Game.getCurrentGame().getPlayerRole() ? playerName : playerNameOP;
    }
}
