/*
 * Base for the rows of the game log: a bordered StackPane capped at 315px wide that subclasses
 * fill in. It has static helpers for a gradient side background, a card image and an 80px-high
 * description web view. A single large overlay glyph marks an entry as blocked or disabled; while
 * the glyph is shown, the earlier children are dimmed to 0.75 opacity with their previous opacity
 * stored as user data, and enable restores them. setStacks adds a stack-count label or updates the
 * existing one.
 */
package open.batoru.game.overlay.log;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;

import open.batoru.catalog.description.DescriptionParser;
import open.batoru.data.ability.Ability;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.ui.UIConst;

/**
 * Game log entries
 */
public abstract class LogEntry extends StackPane
{

    /**
     * Null when no overlay is shown. Switching between block and disable reuses the same Text.
     */
    private Text textOverlay;

    private Text textStacksCount;

    public LogEntry() {
        setBorder(UIConst.Style.BORDER_GAME_LOG_ENTRY);
        setMaxWidth(315d);
    }

    public void block() {
        updateOverlayText("\u2753", Color.KHAKI);
    }
    public void disable(Ability sourceAbilityRC) {
        updateOverlayText("\u2718", Color.RED);
    }
    public void enable() {
        removeOverlayText();
    }

    /**
     * Creates the overlay glyph on first use, or recolours the existing one.
     */
    private void updateOverlayText(String s, Color color) {
        if(textOverlay == null) {
            // Only children present at this moment are dimmed. Each child's current opacity
            // overwrites its user data so removeOverlayText can restore it.
            getChildren().forEach(node -> {
                node.setUserData(node.getOpacity());
                node.setOpacity(0.75d);
            });

            Text text = new Text(s);
            text.setFont(Font.loadFont("file:fonts/Symbola-12.ttf", 84));
            text.setFill(color);
            text.setStroke(color.darker());
            text.setStrokeWidth(3d);
            StackPane.setAlignment(text, Pos.CENTER);

            getChildren().add(text);

            textOverlay = text;
        } else {
            // The overlay already exists, so only the glyph and colours change. The dimming is not
            // redone, which keeps the saved opacities at their original values.
            textOverlay.setText(s);
            textOverlay.setFill(color);
            textOverlay.setStroke(color.darker());
        }
    }

    private void removeOverlayText() {
        if(textOverlay == null) return;

        // Any non-null user data is read as the saved Double opacity.
        getChildren().forEach(node -> {
            if(node.getUserData() != null)
                node.setOpacity((Double)node.getUserData());
        });
        getChildren().remove(textOverlay);

        textOverlay = null;
    }

    public void setStacks(int stacks) {
        // Later calls only change the text, so an entry never has more than one count label; for
        // example, stacks 3 shows ×3.
        if(textStacksCount != null) {
            textStacksCount.setText("×" + stacks);
            return;
        }

        StackPane node = new StackPane();
        node.setAlignment(Pos.BOTTOM_LEFT);

        textStacksCount = new Text("×" + stacks);
        textStacksCount.setFont(Font.font("file:fonts/Symbola-12.ttf", FontWeight.BOLD, 20));
        textStacksCount.setFill(Color.WHITE);

        node.getChildren().add(textStacksCount);

        getChildren().add(node);
    }

    public static StackPane createGradientBackground(boolean isLeft, boolean isGreen) {
        StackPane containerBackground = new StackPane();
        containerBackground.setMaxWidth(51.580000000000005);
        // The gradient runs horizontally from the side named by isLeft: with isLeft, x goes from 0
        // to 1, so the 25%-alpha green or red sits at the left edge and fades to transparent at
        // the right. Without it, the direction is reversed.
        containerBackground.setBackground(new Background(new BackgroundFill(
                new LinearGradient(isLeft?0:1,0,isLeft?1:0,0, true, CycleMethod.NO_CYCLE,
                new Stop(0, isGreen? Color.rgb(0,255,0,.25d) : Color.rgb(255,0,0,.25d)),
                new Stop(1, Color.TRANSPARENT)), null, null)));

        StackPane.setAlignment(containerBackground, isLeft?Pos.CENTER_LEFT:Pos.CENTER_RIGHT);

        return containerBackground;
    }

    public static ImageView createCardImage(String imageSet) { return OverlayWindow.createCardImage(imageSet);}

    public static StackPane createCardAbilityDescription(String description) {
        StackPane container = new StackPane();
        container.setPadding(new Insets(5));
        container.setAlignment(Pos.BOTTOM_CENTER);
        container.setMinHeight(80d);
        container.setMaxHeight(80d);

        // The parsed description is loaded as page content, with scripting and the context menu
        // turned off, inside a container fixed at 80px high.
        WebView webView = new WebView();
        webView.setContextMenuEnabled(false);
        webView.getEngine().setJavaScriptEnabled(false);
        webView.getEngine().loadContent(DescriptionParser.GAME.parseDescription(description));
        container.getChildren().add(webView);

        return container;
    }
}
