/*
 * Counts a zone's displayed power from an old value to a new one over 200 ms at a steady rate,
 * updating the number and its colour on each frame.
 */
package open.batoru.game.animations;

import javafx.animation.Interpolator;

import open.batoru.game.FieldZoneNumbers;
import open.batoru.game.animations.tracker.TrackableAnimation;

public class AnimationPowerChange extends TrackableAnimation {

    private final FieldZoneNumbers zoneNumbers;
    private final double powerBase;
    private final double powerOld;
    private final double powerNew;

    public static final int DURATION = 200;

    public AnimationPowerChange(FieldZoneNumbers zoneNumbers, double powerBase, double powerOld, double powerNew) {
        setStaticCycleDuration(DURATION);
        setInterpolator(Interpolator.LINEAR);

        this.zoneNumbers = zoneNumbers;
        this.powerBase = powerBase;
        this.powerOld = powerOld;
        this.powerNew = powerNew;
    }

    @Override
    protected void interpolate(double frac) {
        // Linear blend: with old 3000 and new 5000, frac 0.5 shows 4000.
        double powerStep = powerOld + ((powerNew - powerOld) * frac);
        zoneNumbers.setValue(powerStep);
        // The colour is chosen by comparing each step with powerBase rather than with powerOld.
        zoneNumbers.setColorByValue(powerBase, powerStep);
    }
}
