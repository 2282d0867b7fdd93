/*
 * A spinner variant with caller-set period, radius, Z offset and direction; it moves spin nodes
 * only in X and Y and leaves their Z and rotation alone. It keeps its own spinner and start-angle
 * fields, which its overriding setSpinner and interpolate read. The Z offset is applied once, to
 * the whole spinner group.
 */
package open.batoru.game.animations;

import javafx.animation.Interpolator;
import javafx.util.Duration;

import open.batoru.game.FieldZoneSpinner;
import open.batoru.game._3d.Group3D;

public class AnimationSpinnerRotateCustom extends AnimationSpinnerRotate {

    private FieldZoneSpinner spinner;
    private double[] startAngle;

    private final int directionMulti;
    private final int radius;
    private final int offsetZ;

    public enum SpinDirection { CLOCKWISE, COUNTER_CLOCKWISE }

    public AnimationSpinnerRotateCustom(int cycleDuration, int radius, int offsetZ) {
        this(cycleDuration, radius, offsetZ, SpinDirection.COUNTER_CLOCKWISE);
    }

    public AnimationSpinnerRotateCustom(int cycleDuration, int radius, int offsetZ, SpinDirection spinDirection) {
        setCycleDuration(Duration.millis(cycleDuration));
        setCycleCount(INDEFINITE);
        setInterpolator(Interpolator.LINEAR);

        this.radius = radius;
        this.offsetZ = offsetZ;
        this.directionMulti = spinDirection == SpinDirection.COUNTER_CLOCKWISE ? 1 : -1;
    }

    @Override
    public void setSpinner(FieldZoneSpinner spinner) {
        this.spinner = spinner;
        spinner.setTranslateZ(offsetZ);

        startAngle = new double[spinner.getListSpinNodes().size()];
        for(int i=0; i<spinner.getListSpinNodes().size(); i++) {
            // Spaces nodes evenly regardless of their current rotation: four nodes start at 0, 90,
            // 180 and 270. An empty list never reaches the division.
            startAngle[i] = i * (360.0 / spinner.getListSpinNodes().size());
        }
    }

    @Override
    protected void interpolate(double frac) {
        for(int i=0; i<spinner.getListSpinNodes().size(); i++) {
            Group3D nodeSpin = spinner.getListSpinNodes().get(i);

            // Clockwise sums can go negative: start 0 at frac 0.25 gives -90, which Java's % keeps
            // negative; sine and cosine accept it.
            double angle = (startAngle[i] + (directionMulti * (360 * frac))) % 360;

            double sin = Math.sin(Math.toRadians(angle));
            double cos = Math.cos(Math.toRadians(angle));

            nodeSpin.setTransX(sin * radius);
            nodeSpin.setTransY(cos * radius);
        }
    }
}
