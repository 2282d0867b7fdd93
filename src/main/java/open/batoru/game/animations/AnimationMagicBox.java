package open.batoru.game.animations;

import javafx.animation.Interpolator;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Box;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.game.FieldConst;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.game._3d.Group3D;
import open.batoru.game.animations.tracker.TrackableAnimation;

/**
 * Shows a magic box being put under a zone (a spinning box sinking into the zone)
 * or leaving it (the box rising out of the zone), in the color of its owner.
 */
public class AnimationMagicBox extends TrackableAnimation {

    private final Group3D box = new Group3D();
    private final boolean isPut;

    private static final int DURATION = 700;
    private static final int SIZE = 120;
    private static final int HEIGHT = 400;

    private AnimationMagicBox(Zone zone, Color color, boolean isPut) {
        setCycleDuration(DURATION);
        setInterpolator(isPut ? Interpolator.EASE_IN : Interpolator.EASE_OUT);

        this.isPut = isPut;
        Box shape = new Box(SIZE, SIZE, SIZE);
        shape.setMaterial(new PhongMaterial(color));
        box.getChildren().add(shape);
        box.setMouseTransparent(true);
        box.setRotateX(30);

        setOnAnimationStarted(() -> zone.getNode().getChildren().add(box));
        setOnAnimationFinished(() -> zone.getNode().getChildren().remove(box));
    }

    /**
     * Plays the magic box animations on a zone: the box and a flash of the zone.
     *
     * @param cardIndex The card put or removed as magic box.
     * @param zone      The zone the magic box is under.
     * @param isPut     True if the box is put under the zone, false if it leaves.
     */
    public static void playAnimations(CardIndex cardIndex, Zone zone, boolean isPut) {
        Color color = CardIndex.isOwnCard(cardIndex) ? FieldConst.FIELD_COLOR_OWN : FieldConst.FIELD_COLOR_OPPONENT;

        new AnimationMagicBox(zone, color, isPut).play();
        if (zone instanceof FieldZone fieldZone) {
            fieldZone.flashZoneMesh(color);
        }
    }

    @Override
    protected void interpolate(double frac) {
        //Height above the zone: falling in when put, rising out when leaving
        double height = isPut ? 1 - frac : frac;
        box.setTransZ(-HEIGHT * height - SIZE / 2.0);
        box.setRotateZ(360 * frac);
        box.setScale(isPut ? 1 - frac * frac * frac : 1 - height * height * height);
    }
}
