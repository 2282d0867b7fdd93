package open.batoru.game.overlay;

import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import open.batoru.ImageCache;
import open.batoru.core.Disposable;
import open.batoru.game.animations.AnimationWait;
import open.batoru.game.overlay.effects.OverlayEffectsSidebar;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowReport;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UIConst;
import open.batoru.ui.UtilDispose;

/**
 * The 2D layer over the field: the card preview (left), the effects sidebar and its balloons,
 * the game controls (right), the game log panel, the windows, game messages, the report button
 * and the black screen.
 */
public class FieldSceneOverlay implements Disposable {

    private final StackPane node = new StackPane();
    private final Pane paneEffects = new Pane();
    private final OverlayCardPreview cardPreview = new OverlayCardPreview();
    private final OverlayEffectsSidebar effectsSidebar = new OverlayEffectsSidebar();
    private final OverlayGameLog gameLog = new OverlayGameLog();
    private final OverlayGameControls gameControls = new OverlayGameControls(gameLog);
    private final StackPane nodeWindows = new StackPane();
    private final StackPane nodeBlackScreen = new StackPane();
    private final Text textGameMessage = OverlayWindow.createText(Color.KHAKI, 24, "");
    private final Button buttonReport = OverlayWindow.createButton(LanguageParser.getString("UI_GAME_REPORT_BUTTON"));
    private OverlayWindowReport windowReport;

    public FieldSceneOverlay() {
        node.setPickOnBounds(false);
        paneEffects.setPickOnBounds(false);
        nodeWindows.setPickOnBounds(false);
        StackPane.setAlignment(cardPreview, Pos.TOP_LEFT);
        StackPane.setAlignment(effectsSidebar, Pos.CENTER_LEFT);

        textGameMessage.setTextAlignment(TextAlignment.CENTER);
        textGameMessage.setMouseTransparent(true);
        textGameMessage.setVisible(false);

        nodeBlackScreen.setBackground(UIConst.Style.BACKGROUND_BLACK_SCREEN);
        nodeBlackScreen.setVisible(false);

        buttonReport.setMinWidth(0);
        buttonReport.setOnAction(e -> toggleReportWindow());
        StackPane.setAlignment(buttonReport, Pos.BOTTOM_RIGHT);
        StackPane.setMargin(buttonReport, new Insets(0, 10, 10, 0));

        node.getChildren().addAll(cardPreview, paneEffects, effectsSidebar, gameLog, gameControls, buttonReport, nodeWindows, nodeBlackScreen, textGameMessage);
        UtilDispose.TEMP.attachChildDisposeListener(nodeWindows);
        //Windows keep their own size, centered over the field
        nodeWindows.getChildren().addListener((ListChangeListener<Node>) change -> {
            while (change.next()) {
                for (Node added : change.getAddedSubList()) {
                    if (added instanceof Region region) region.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
                    if (added instanceof Pane frame) hideMissingBorders(frame);
                }
            }
        });
    }

    /**
     * Hides the border images of a window frame's window when their art is missing: the placeholder
     * would cover the window's content. The window's empty margins then let clicks through to the field.
     */
    private static void hideMissingBorders(Pane frame) {
        for (Node node : frame.getChildren()) {
            if (node instanceof OverlayWindow window) {
                window.getChildren().removeIf(child -> child instanceof ImageView image && image.getImage() == ImageCache.TEXTURE_ERROR);
                window.setPickOnBounds(false);
            }
        }
    }

    /**
     * @return the root of the overlay; nodes added to it are laid out as in a {@link StackPane}
     */
    public StackPane getNode() {
        return node;
    }

    public OverlayCardPreview getCardPreview() {
        return cardPreview;
    }

    public OverlayEffectsSidebar getEffectsSidebar() {
        return effectsSidebar;
    }

    /**
     * @return the pane holding the balloons of the effects sidebar (laid out by coordinates)
     */
    public Pane getEffectsPane() {
        return paneEffects;
    }

    public OverlayGameLog getGameLog() {
        return gameLog;
    }

    public OverlayGameControls getGameControls() {
        return gameControls;
    }

    /**
     * @return the layer of the displayed {@link OverlayWindow}s
     */
    public StackPane getWindowsNode() {
        return nodeWindows;
    }

    /**
     * @return the black screen layer (its children are removed when it is hidden)
     */
    public StackPane getBlackScreenNode() {
        return nodeBlackScreen;
    }

    /**
     * Covers (or uncovers) the field with a black screen, e.g. while a spectated game catches up.
     */
    public void showBlackScreen(boolean set) {
        nodeBlackScreen.setVisible(set);
        if (!set) {
            nodeBlackScreen.getChildren().clear();
            showGameMessage(null);
        }
    }

    /**
     * Shows a message in the middle of the field, over the black screen; null or empty hides it.
     */
    public void showGameMessage(String message) {
        textGameMessage.setText(message);
        textGameMessage.setVisible(message != null && !message.isEmpty());
    }

    /**
     * Shows a message in the middle of the field for a moment (not while the black screen is shown).
     */
    public void flashGameMessage(String message) {
        if (nodeBlackScreen.isVisible())
            return;
        showGameMessage(message);
        AnimationWait wait = new AnimationWait(1000);
        wait.setOnAnimationFinished(() -> {
            if (message.equals(textGameMessage.getText()) && !nodeBlackScreen.isVisible())
                showGameMessage(null);
        });
        wait.play();
    }

    public void setReportButtonVisible(boolean set) {
        buttonReport.setVisible(set);
    }

    /**
     * Opens the report window, or closes it if it is open.
     */
    public void toggleReportWindow() {
        if (windowReport != null) {
            OverlayWindow.close(windowReport);
            windowReport = null;
            return;
        }
        windowReport = new OverlayWindowReport();
        windowReport.setAlias("report");
        windowReport.setIsInformationWindow();
        OverlayWindow.display(windowReport);
    }

    /**
     * Shows the number of spectators of the game.
     */
    public void updateSpectatorControls(int spectatorCount) {
        gameControls.setSpectatorCount(spectatorCount);
    }

    @Override
    public void dispose() {
        buttonReport.setOnAction(null);
        cardPreview.dispose();
        effectsSidebar.dispose();
        gameLog.dispose();
        gameControls.dispose();
        nodeWindows.getChildren().clear();
        UtilDispose.TEMP.detachChildDisposeListener(nodeWindows);
        nodeBlackScreen.getChildren().clear();
        node.getChildren().clear();
    }
}
