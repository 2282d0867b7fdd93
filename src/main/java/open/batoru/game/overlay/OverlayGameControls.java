/*
 * A vertical strip of controls pinned to the right edge of the field overlay. It holds the turn
 * count, a turn arrow, five symbol buttons, and a spectator count that stays hidden until it is
 * first set. The buttons ask the current game's player control to change phase or retire, toggle
 * the game log panel passed in, switch to the chat tab, or open a surrender confirmation. Other
 * classes drive it through the setters and the button getters; the next phase button starts
 * disabled. dispose only drops the button handlers.
 */
package open.batoru.game.overlay;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowWarnConfirmation;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;
import open.batoru.ui.UIConst;

/**
 * The column of game controls at the right of the field: the turn count, an arrow pointing to the
 * turn player's side, and the next phase, retire, game log, chat and surrender buttons.
 */
public class OverlayGameControls extends VBox implements Disposable {

    /**
     * Column width. Buttons are WIDTH - 10 = 54 wide, which fills the column between its 5 px left
     * and right padding.
     */
    private static final double WIDTH = 64;

    private final Text textTurnCount = OverlayWindow.createText(Color.KHAKI, 14, "");
    private final Text textArrow = new Text();
    private final Text textSpectators = OverlayWindow.createText(Color.WHITE, 12, "");
    /**
     * Each button shows a single glyph; its readable label is the tooltip, looked up by the
     * language key.
     */
    private final Button buttonNextPhase = createButton("\u00bb", "UI_GAME_BUTTON_NEXT_PHASE");
    private final Button buttonRetire = createButton("\u21ba", "UI_GAME_BUTTON_RETIRE");
    private final Button buttonLog = createButton("\u2630", "UI_GAME_LOG_TITLE");
    private final Button buttonChat = createButton("\u2709", "UI_GAME_BUTTON_CHAT");
    private final Button buttonSurrender = createButton("\u2691", "UI_GAME_BUTTON_SURRENDER");

    public OverlayGameControls(OverlayGameLog gameLog) {
        setAlignment(Pos.CENTER);
        setSpacing(10);
        setPadding(new Insets(10, 5, 10, 5));
        setMaxSize(WIDTH, USE_PREF_SIZE);
        setBackground(UIConst.Style.BACKGROUND_OVERLAY);
        StackPane.setAlignment(this, Pos.CENTER_RIGHT);

        textArrow.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 28));
        // Hidden and unmanaged, so it takes no space in the column until setSpectatorCount is
        // called.
        textSpectators.setVisible(false);
        textSpectators.setManaged(false);
        // Nothing in this class enables it; whoever holds getButtonNextPhase has to.
        buttonNextPhase.setDisable(true);
        buttonNextPhase.setOnAction(e -> Game.getCurrentGame().getPlayerControl().requestNextPhase());
        buttonRetire.setOnAction(e -> Game.getCurrentGame().getPlayerControl().requestRetire());
        buttonLog.setOnAction(e -> gameLog.toggle());
        buttonChat.setOnAction(e -> UI.selectTab(UI.getTabChat()));
        buttonSurrender.setOnAction(e -> confirmSurrender());

        getChildren().addAll(textTurnCount, textArrow, buttonNextPhase, buttonRetire, buttonLog, buttonChat, buttonSurrender, textSpectators);
    }

    private static Button createButton(String symbol, String tooltipKey) {
        Button button = new Button(symbol);
        // The symbol font is loaded again for each button. loadFont returns null when it fails,
        // and then the default font at the same size is used.
        Font font = Font.loadFont(UIConst.Font.SYMBOLA_PATH, 18);
        button.setFont(font != null ? font : Font.font(18));
        // Width is fixed at 54 by the equal min and max; height is at least 40.
        button.setMinSize(WIDTH - 10, 40);
        button.setMaxWidth(WIDTH - 10);
        button.setFocusTraversable(false);
        button.getStyleClass().add("button_game_ui");
        button.setTooltip(new Tooltip(LanguageParser.getString(tooltipKey)));
        // Because managed follows visible, a button hidden through a getter also gives up its
        // space, leaving no gap in the column.
        button.managedProperty().bind(button.visibleProperty());
        return button;
    }

    private void confirmSurrender() {
        // Only one surrender window at a time: while one with this alias is displayed, further
        // clicks do nothing.
        if (OverlayWindow.getWindowByAlias("surrender").isPresent()) return;
        OverlayWindowWarnConfirmation window = new OverlayWindowWarnConfirmation(LanguageParser.getString("UI_GAME_WINDOW_SURRENDER_DESC"));
        window.setAlias("surrender");
        window.setIsInformationWindow();
        // The window closes on either answer; the game surrenders only on confirm.
        window.setOnConfirm(isConfirmed -> {
            OverlayWindow.close(window);
            if (isConfirmed) Game.getCurrentGame().surrender();
        });
        OverlayWindow.display(window);
    }

    public void setTurnCountNum(int turnCount) {
        textTurnCount.setText(LanguageParser.getString("UI_GAME_LOG_TURN") + "\n" + turnCount);
    }

    /**
     * Points the arrow at the turn player's side of the field (down for the player of this client).
     */
    public void setActiveTurnPlayerArrow(Game.GamePlayerRole roleTurnPlayer) {
        // Compared with this client's role: on its own turn the arrow is light green and points
        // down, otherwise light coral and points up.
        boolean isOwn = roleTurnPlayer == Game.getCurrentGame().getPlayerRole();
        textArrow.setText(isOwn ? "\u25bc" : "\u25b2");
        textArrow.setFill(isOwn ? Color.LIGHTGREEN : Color.LIGHTCORAL);
    }

    /**
     * Shows the number of spectators of the game.
     */
    public void setSpectatorCount(int count) {
        // The first call makes the line visible and managed, so it then takes its place at the
        // bottom of the column.
        textSpectators.setText("\ud83d\udc41 " + count);
        textSpectators.setVisible(true);
        textSpectators.setManaged(true);
    }

    public Button getButtonNextPhase() {
        return buttonNextPhase;
    }

    public Button getButtonRetire() {
        return buttonRetire;
    }

    public Button getButtonChat() {
        return buttonChat;
    }

    public Button getButtonSurrender() {
        return buttonSurrender;
    }

    @Override
    public void dispose() {
        // Only the handlers are cleared; the log button's handler holds the game log panel, and
        // the others call into the current game.
        for (Button button : new Button[] {buttonNextPhase, buttonRetire, buttonLog, buttonChat, buttonSurrender}) button.setOnAction(null);
    }
}
