/*
 * Circles every spin node of a field zone spinner endlessly, one turn per five seconds. setSpinner
 * must be called before play, since interpolate reads the spinner and the start angles recorded
 * from each node's current Y rotation. Being a plain Transition, it registers with
 * AnimationTracker itself in play. It leaves the tracker only in stop, because an indefinite cycle
 * never finishes.
 */
package open.batoru.game.animations;

import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.util.Duration;

import open.batoru.game.FieldZoneSpinner;
import open.batoru.game._3d.Group3D;
import open.batoru.game.animations.tracker.AnimationTracker;

public class AnimationSpinnerRotate extends Transition {

    private FieldZoneSpinner spinner;
    private double[] startAngle;

    private static final int DURATION = 5000;
    private static final int RADIUS = 180;
    private static final int HEIGHT_VARIANCE = 50;

    public AnimationSpinnerRotate() {
        setCycleDuration(Duration.millis(DURATION));
        setCycleCount(INDEFINITE);
        setInterpolator(Interpolator.LINEAR);
    }

    public void setSpinner(FieldZoneSpinner spinner) {
        this.spinner = spinner;
        startAngle = new double[spinner.getListSpinNodes().size()];
        for(int i=0; i<spinner.getListSpinNodes().size(); i++) {
            Group3D nodeSpin = spinner.getListSpinNodes().get(i);
            startAngle[i] = nodeSpin.getRotateY();
        }
    }

    @Override
    public void play() {
        AnimationTracker.addRunningAnimation(this);
        super.play();
    }

    @Override
    public void stop() {
        AnimationTracker.removeRunningAnimation(this);
        super.stop();
    }

    @Override
    protected void interpolate(double frac) {
        for(int i=0; i<spinner.getListSpinNodes().size(); i++) {
            Group3D nodeSpin = spinner.getListSpinNodes().get(i);

            double angle = (startAngle[i] + (360 * frac)) % 360;

            double sin = Math.sin(Math.toRadians(angle));
            double cos = Math.cos(Math.toRadians(angle));

            nodeSpin.setTransX(sin * RADIUS);
            nodeSpin.setTransY(cos * RADIUS);

            // sin*cos stays within ±0.5, so Z bobs between -89 and -39. For example, start 30 at
            // frac 0.25 gives angle 120, X ≈ 155.9, Y = -90 and Z ≈ -85.7.
            nodeSpin.setTransZ(-64d + HEIGHT_VARIANCE * (sin * cos));
            nodeSpin.setRotateY(-angle);
            nodeSpin.setRotateZ(-angle);
        }
    }
}
