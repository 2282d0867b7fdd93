package open.batoru.game.animations;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import javafx.animation.Interpolator;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import open.batoru.game.FieldConst;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Plane;
import open.batoru.game.animations.tracker.TrackableAnimation;

/**
 * Sprays small tinted sprites out of a card. A sweep line crosses the card from
 * bottom to top during the animation and emits the sprites one after another; each
 * sprite then drifts in its direction (azimuth, in the card plane) and rises from
 * the card (altitude), shrinking away at the end of the animation.
 */
public class AnimationCardSpriteSpray extends TrackableAnimation {

    private final List<Sprite> sprites = new ArrayList<>();

    private static final int DURATION = 1000;

    /**
     * @param card3D       The card to spray from.
     * @param spriteCount  The number of sprites.
     * @param sweepCount   The number of sprites emitted over the whole sweep; a sprite is
     *                     emitted at each step until all are out.
     * @param spriteWidth  The width of a sprite.
     * @param spriteHeight The height of a sprite.
     * @param azimuthMin   The smallest direction in degrees (0 is right, 90 is up the card).
     * @param azimuthMax   The largest direction in degrees.
     * @param altitudeMin  The smallest height a sprite rises to.
     * @param altitudeMax  The largest height a sprite rises to.
     * @param speedMin     The smallest distance a sprite drifts over the animation.
     * @param speedMax     The largest distance a sprite drifts over the animation.
     * @param imageProvider Gives the image of each sprite.
     * @param colorProvider Gives the tint of each sprite.
     */
    public AnimationCardSpriteSpray(Card3D card3D, int spriteCount, int sweepCount, int spriteWidth, int spriteHeight,
                                    int azimuthMin, int azimuthMax, int altitudeMin, int altitudeMax, int speedMin, int speedMax,
                                    Supplier<Image> imageProvider, Supplier<Color> colorProvider) {
        setCycleDuration(DURATION);
        setInterpolator(Interpolator.LINEAR);

        ThreadLocalRandom random = ThreadLocalRandom.current();
        //Spray from the side of the card facing the camera
        double side = card3D.getRotateY() == 180 ? 1 : -1;
        double z = side < 0 ? -FieldConst.FIELD_CARD_THICKNESS - 1 : 1;
        int steps = Math.max(1, sweepCount);

        for (int i = 0; i < spriteCount; i++) {
            int step = i < steps ? i : random.nextInt(steps);
            double start = step / (double) steps;
            Plane plane = new Plane(spriteWidth, spriteHeight, imageProvider.get());
            plane.getMaterial().setDiffuseColor(colorProvider.get());
            plane.setMouseTransparent(true);
            plane.setVisible(false);

            double azimuth = Math.toRadians(random.nextDouble(azimuthMin, azimuthMax + 1e-9));
            double speed = random.nextDouble(speedMin, speedMax + 1e-9);
            sprites.add(new Sprite(plane, start,
                    random.nextDouble(-0.5, 0.5) * FieldConst.FIELD_CARD_WIDTH,
                    (0.5 - start) * FieldConst.FIELD_CARD_HEIGHT, z,
                    Math.cos(azimuth) * speed, -Math.sin(azimuth) * speed,
                    side * random.nextDouble(altitudeMin, altitudeMax + 1e-9), random.nextDouble(-360, 360)));
        }

        setOnAnimationStarted(() -> sprites.forEach(sprite -> card3D.getChildren().add(sprite.plane())));
        setOnAnimationFinished(() -> sprites.forEach(sprite -> card3D.getChildren().remove(sprite.plane())));
    }

    @Override
    protected void interpolate(double frac) {
        for (Sprite sprite : sprites) {
            if (frac < sprite.start()) {
                sprite.plane().setVisible(false);
                continue;
            }

            //Progress of this sprite's own flight
            double life = (frac - sprite.start()) / (1 - sprite.start());
            Plane plane = sprite.plane();
            plane.setVisible(true);
            plane.setTranslate(sprite.x() + sprite.moveX() * life, sprite.y() + sprite.moveY() * life, sprite.z() + sprite.moveZ() * life);
            plane.setRotateZ(sprite.spin() * life);
            plane.setScale(1 - life * life);
        }
    }

    private record Sprite(Plane plane, double start, double x, double y, double z, double moveX, double moveY, double moveZ, double spin) {}
}
