/*
 * Turns the first node of the spinner's spin-node list through one full turn per cycle at constant
 * speed, forever. Call setSpinner before playing, because interpolate reads the stored spinner.
 */
package open.batoru.game.animations;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.util.Duration;

import open.batoru.game.FieldZoneSpinner;

public class AnimationSpinnerRotateSingle extends AnimationSpinnerRotate {

	private FieldZoneSpinner spinner;
	private final int offsetZ;

	public AnimationSpinnerRotateSingle(int cycleDuration, int offsetZ) {
		setCycleDuration(Duration.millis(cycleDuration));
		setCycleCount(Animation.INDEFINITE);
		setInterpolator(Interpolator.LINEAR);

		this.offsetZ = offsetZ;
	}

	@Override
	public void setSpinner(FieldZoneSpinner spinner) {
		this.spinner = spinner;
		spinner.setTranslateZ(offsetZ);
	}

	@Override
	protected void interpolate(double frac) {
		// For example, frac 0.25 rotates that node 90 degrees.
		spinner.getListSpinNodes().getFirst().setRotateZ(360 * frac);
	}
}
