/*
 * Base class for a fixed-width side panel that subclasses fill through getContentNode. It shows a
 * khaki title inside a bordered VBox, with the same border image at the top and, rotated, at the
 * bottom. The panel starts hidden and takes no layout space. Each toggle call flips isEnabled,
 * shows or hides the game's report button, and plays a fresh toggle animation. dispose cancels any
 * pending animation.
 */
package open.batoru.game.overlay;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import open.batoru.ImageCache;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.game.animations.AnimationOverlayGameSidePanelToggle;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;
import open.batoru.ui.UIConst;

/**
 * OverlayGameSidePanel provides a strict implementation for a sidepane
 */
public abstract class OverlayGameSidePanel extends StackPane implements Disposable {
    private final VBox content;
    /**
     * Starts false, which matches the hidden state set in the constructor.
     */
    private boolean isEnabled;
    /**
     * The latest toggle animation, or null before the first toggle and after dispose.
     */
    private AnimationOverlayGameSidePanelToggle aniToggle;

    public OverlayGameSidePanel(String title) {
        super();
        content = new VBox();
        setMinWidth(340);
        // The maximum width is pinned to the minimum, so the panel stays exactly 340 wide.
        setMaxWidth(getMinWidth());

        Text textTitle = new Text(title);
        textTitle.setTextAlignment(TextAlignment.CENTER);
        textTitle.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 16));
        textTitle.setFill(Color.KHAKI);

        ImageView borderTop = new ImageView(ImageCache.INSTANCE.getImage("overlay/border0.png"));
        // Two separate ImageView instances are needed because a JavaFX node can have only one
        // parent.
        ImageView borderBottom = new ImageView(ImageCache.INSTANCE.getImage("overlay/border0.png"));
        // Flip border vertically
        borderBottom.setRotate(180);
        // Disable mouse events on the bottom border
        borderBottom.setMouseTransparent(true);

        content.setAlignment(Pos.TOP_CENTER);
        content.setBorder(UIConst.Style.BORDER_OVERLAY);
        content.setBackground(UIConst.Style.BACKGROUND_OVERLAY);
        content.getChildren().add(textTitle);

        // The 20 top and bottom insets leave bands at both ends where the border images sit over
        // the panel.
        StackPane.setMargin(content, new Insets(20, 0, 20, 0));
        StackPane.setAlignment(borderTop, Pos.TOP_CENTER);
        StackPane.setAlignment(borderBottom, Pos.BOTTOM_CENTER);

        // The order matters: a StackPane paints later children on top, so the borders draw over
        // the content.
        getChildren().addAll(content, borderTop, borderBottom);
        setVisible(false);
        setManaged(false);
    }

    public void toggle() {
        // Stopping the running animation keeps a half-finished one, and its finish handler, from
        // acting after the new one starts.
        if (aniToggle != null) {
            aniToggle.stop();
        }

        isEnabled = !isEnabled;

        // The report button is touched only during an active game. It is hidden while the panel is
        // open.
        if (Game.getCurrentGame().isActiveGame()) {
            UI.getTabGame().getFieldSceneOverlay().setReportButtonVisible(!isEnabled);
        }

        // Create new instance
        aniToggle = new AnimationOverlayGameSidePanelToggle(this, isEnabled);
        // When opening, the panel is shown before the animation plays. When closing, it is hidden
        // only in the finish handler, so the closing animation stays visible.
        if (isEnabled) {
            setVisible(true);
            setManaged(true);
        } else {
            // Carry out toggle off based on finish
            aniToggle.setOnFinished(e -> {
                setVisible(false);
                setManaged(false);
            });
        }

        aniToggle.play();
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Gets the VBox content where content can be added inside the stackpane
     * because its constrained.
     */
    protected VBox getContentNode() {
        return content;
    }

    @Override
    public void dispose() {
        if (aniToggle != null) {
            // The finish handler is cleared before stopping, so the panel cannot be hidden later
            // by a disposed animation.
            aniToggle.setOnFinished(null);
            aniToggle.stop();
            aniToggle = null;
        }
    }
}
