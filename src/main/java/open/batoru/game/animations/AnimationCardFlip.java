package open.batoru.game.animations;

import javafx.animation.Interpolator;

import open.batoru.game.FieldConst;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Vector3D;
import open.batoru.game.animations.tracker.TrackableAnimation;

/**
 * Turns a card over in its place: the card is lifted, rotated by 180 degrees around
 * its y-axis and put down again. An optional rotation offset is added to the final rotation.
 */
public class AnimationCardFlip extends TrackableAnimation {

    private final Card3D card3D;
    private Vector3D rotationOffset = Vector3D.ZERO;
    private Vector3D rotationStart;
    private Vector3D rotationDiff;
    private double startZ;

    private static final int DURATION = 400;

    public AnimationCardFlip(Card3D card3D) {
        setCycleDuration(DURATION);
        setInterpolator(Interpolator.EASE_BOTH);

        this.card3D = card3D;
    }

    /**
     * @param rotationOffset Rotation added to the card's rotation at the end of the flip.
     */
    public void setRotationOffset(Vector3D rotationOffset) {
        this.rotationOffset = rotationOffset;
    }

    @Override
    public void play() {
        startZ = card3D.getTransZ();
        rotationStart = new Vector3D(card3D, Vector3D.VectorType.ROTATION);
        Vector3D rotationEnd = new Vector3D(rotationStart.getX(), rotationStart.getY() == 180 ? 0 : 180, rotationStart.getZ());
        rotationDiff = Vector3D.subtract(Vector3D.add(rotationEnd, rotationOffset), rotationStart);

        super.play();
    }

    @Override
    protected void interpolate(double frac) {
        //Lift the card by half its width, so it does not turn through the field
        card3D.setTransZ(startZ - Math.sin(Math.PI * frac) * FieldConst.FIELD_CARD_WIDTH / 2.0);
        card3D.setRotate(rotationStart, rotationDiff, frac);
    }
}
