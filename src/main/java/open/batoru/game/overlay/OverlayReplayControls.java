/*
 * A narrow column on the left of a replay with a speed button and a progress bar, both steering
 * the current game's speed controller. The speed button cycles through four speeds and sets the
 * multiplier to the inverse of the chosen one. Clicking the bar ahead of the progress sets a tiny
 * multiplier, and onActionDispatched restores the chosen speed once an action reaches the clicked
 * order. Progress fills the bar as the action order over the final order.
 */
package open.batoru.game.overlay;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.GameAction;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UIConst;

/**
 * The controls of a replay, a narrow column at the left edge: the replay speed, and a bar showing
 * how far the replay is; clicking the bar fast-forwards to that point.
 */
public class OverlayReplayControls extends VBox implements Disposable {

    private static final double WIDTH = 25;
    private static final double BAR_HEIGHT = 300;
    /**
     * Cycled in this order. The multiplier is the inverse, so 2× sets 0.5 and 0.5× sets 2.
     */
    private static final double[] SPEEDS = {1, 2, 4, 0.5};
    /**
     * Multiplier while skipping; 0.01 is the inverse of 100× speed.
     */
    private static final double MULTIPLIER_SKIP = 0.01;

    private final int finalOrder;
    private final Rectangle rectProgress = new Rectangle(WIDTH - 9, 0, Color.KHAKI);
    private final Button buttonSpeed = new Button("1\u00d7");
    private int speedIndex;
    /**
     * -1 means no skip is running; otherwise it is the order at which the chosen speed comes back.
     */
    private int orderSkipTo = -1;

    /**
     * @param finalOrder the order id of the last action of the replay
     */
    public OverlayReplayControls(int finalOrder) {
        // At least 1, so the divisions by finalOrder in the click and progress math never divide
        // by zero.
        this.finalOrder = Math.max(1, finalOrder);
        setMaxSize(WIDTH, USE_PREF_SIZE);
        setSpacing(5);
        setPadding(new Insets(5, 0, 5, 0));
        setAlignment(Pos.TOP_CENTER);
        setBackground(UIConst.Style.BACKGROUND_OVERLAY);

        buttonSpeed.setPadding(Insets.EMPTY);
        buttonSpeed.setMinSize(WIDTH - 3, WIDTH - 3);
        buttonSpeed.setFocusTraversable(false);
        buttonSpeed.setTooltip(new Tooltip(LanguageParser.getString("UI_GAME_REPLAY_SPEED")));
        buttonSpeed.setOnAction(e -> {
            speedIndex = (speedIndex + 1) % SPEEDS.length;
            // 0.5 is the only speed below 1 and is shown as a half sign; the others show as whole
            // numbers.
            buttonSpeed.setText((SPEEDS[speedIndex] < 1 ? "\u00bd" : String.valueOf((int) SPEEDS[speedIndex])) + "\u00d7");
            // During a skip the new speed is not applied yet; it takes effect when the skip ends.
            if (orderSkipTo == -1) applySpeed();
        });

        StackPane bar = new StackPane(new Rectangle(WIDTH - 9, BAR_HEIGHT, Color.DIMGREY), rectProgress);
        bar.setAlignment(Pos.TOP_CENTER);
        Tooltip.install(bar, new Tooltip(LanguageParser.getString("UI_GAME_REPLAY_SKIP")));
        bar.setOnMouseClicked(e -> {
            // With finalOrder 600, a click at y = 150 gives order 150 / 300 * 600 = 300.
            int order = (int) (e.getY() / BAR_HEIGHT * this.finalOrder);
            // Clicks on or above the filled part are ignored, so the bar only skips forward.
            if (order * BAR_HEIGHT / this.finalOrder <= rectProgress.getHeight()) return;
            orderSkipTo = order;
            Game.getCurrentGame().getGameSpeedController().setMultiplier(MULTIPLIER_SKIP);
        });
        getChildren().addAll(buttonSpeed, bar);
    }

    private void applySpeed() {
        Game.getCurrentGame().getGameSpeedController().setMultiplier(1 / SPEEDS[speedIndex]);
    }

    /**
     * Follows the replay: called with each action the replay dispatches.
     */
    public void onActionDispatched(GameAction<?> action) {
        int order = action.getOrderId();
        // Set through Platform.runLater, so the height changes on the JavaFX thread. The ratio is
        // capped at 1, so the fill never outgrows the 300 px bar.
        javafx.application.Platform.runLater(() -> rectProgress.setHeight(Math.min(1, order / (double) finalOrder) * BAR_HEIGHT));
        // Reaching or passing the skip target ends the skip and restores the chosen speed.
        if (orderSkipTo != -1 && order >= orderSkipTo) {
            orderSkipTo = -1;
            applySpeed();
        }
    }

    @Override
    public void dispose() {
        buttonSpeed.setOnAction(null);
        // The bar is the last child, added after the speed button.
        getChildren().getLast().setOnMouseClicked(null);
    }
}
