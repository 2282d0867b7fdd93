/*
 * Slides a StackPane child in or out by easing its right margin over 250 ms, starting from
 * whatever margin it currently has.
 */
package open.batoru.game.animations;

import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.geometry.Insets;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class AnimationOverlayGameSidePanelToggle extends Transition {

    private final StackPane node;
    private final double start;
    private final double diff;

    private static final int DURATION = 250;

    public AnimationOverlayGameSidePanelToggle(StackPane node, boolean isEnabled) {
        setCycleDuration(Duration.millis(DURATION));
        setInterpolator(Interpolator.EASE_BOTH);

        this.node = node;
        Insets margin = StackPane.getMargin(node);
        if(margin == null)
            margin = new Insets(0, -375, 0, 0);
        start = margin.getRight();
        // The target is 75 when shown or -375 when hidden; from -375, showing gives a diff of 450.
        diff = (isEnabled ? 75 : -375) - start;
    }

    @Override
    protected void interpolate(double frac) {
        StackPane.setMargin(node, new Insets(0, start + (diff * frac), 0, 0));
    }

}
