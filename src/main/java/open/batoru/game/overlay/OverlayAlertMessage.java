/*
 * Builds a small message box near the top center of the field overlay that ignores the mouse. It
 * fades in, holds, fades out and is then removed from the overlay's root. The work is queued
 * through FX.run, and nothing is shown when no field overlay exists at that moment.
 */
package open.batoru.game.overlay;

import javafx.animation.FadeTransition;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.ui.FX;
import open.batoru.ui.UI;
import open.batoru.ui.UIConst;

/**
 * A short message shown over the field for a moment, e.g. when a choice is refused.
 */
public class OverlayAlertMessage extends StackPane {

    /**
     * Milliseconds per unit of hold time.
     */
    private static final int HOLD_UNIT = 5;

    private OverlayAlertMessage(String message, Color color) {
        setBackground(UIConst.Style.BACKGROUND_OVERLAY);
        setPadding(new Insets(10, 30, 10, 30));
        // Capping the size at the preferred size keeps the StackPane parent from stretching the
        // box across the whole field.
        setMaxSize(USE_PREF_SIZE, USE_PREF_SIZE);
        setMouseTransparent(true);
        getChildren().add(OverlayWindow.createText(color, 18, message));
        StackPane.setAlignment(this, Pos.TOP_CENTER);
        StackPane.setMargin(this, new Insets(120, 0, 0, 0));
    }

    public static void show(String message, Color color) {
        show(message, color, OverlayConst.OVERLAY_ALERT_HOLDTIME_DEFAULT);
    }

    /**
     * @param holdTime how long the message stays, in units of {@value HOLD_UNIT} ms
     *                 (see {@link OverlayConst#OVERLAY_ALERT_HOLDTIME_DEFAULT})
     */
    public static void show(String message, Color color, int holdTime) {
        FX.run(() -> {
            if (UI.getTabGame().getFieldSceneOverlay() == null) return;
            OverlayAlertMessage alert = new OverlayAlertMessage(message, color);
            FadeTransition fadeIn = new FadeTransition(Duration.millis(150), alert);
            fadeIn.setFromValue(0);
            fadeIn.setToValue(1);
            FadeTransition fadeOut = new FadeTransition(Duration.millis(500), alert);
            // No start value is set, so it fades from the opacity the fade in reached, which is 1.
            fadeOut.setToValue(0);
            // Hold time is in units of 5 ms: a holdTime of 200 holds 1000 ms, so the whole
            // animation lasts 150 + 1000 + 500 = 1650 ms.
            SequentialTransition ani = new SequentialTransition(fadeIn, new PauseTransition(Duration.millis(holdTime * HOLD_UNIT)), fadeOut);
            // The overlay is looked up again when the animation ends, and the finished alert is
            // removed so alerts don't pile up in it.
            ani.setOnFinished(e -> UI.getTabGame().getFieldSceneOverlay().getNode().getChildren().remove(alert));
            UI.getTabGame().getFieldSceneOverlay().getNode().getChildren().add(alert);
            ani.play();
        });
    }
}
