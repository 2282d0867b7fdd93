/*
 * Appends a growing run of dots to a Text each second, looping forever; play saves the shown text
 * and stop restores it.
 */
package open.batoru.game.animations;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class AnimationUITextThinking extends Transition {

	private final Text text;
	private final int dotCount;
	private final String stringDots;
	private String originalTextString;

	private static final int DURATION = 1000;

	public AnimationUITextThinking(Text text, int dotCount) {
		setCycleDuration(Duration.millis(DURATION));
		setCycleCount(Animation.INDEFINITE);
		setInterpolator(Interpolator.LINEAR);

		this.text = text;

		this.dotCount = dotCount + 1;
		stringDots = ".".repeat(Math.max(0, this.dotCount));
	}

	@Override
	public void play() {
		// The text is saved only when the animation is stopped, so resuming after a pause does not
		// capture dots.
		if (getStatus() == Animation.Status.STOPPED) originalTextString = text.getText();
		super.play();
	}

	@Override
	protected void interpolate(double frac) {
		// With a dotCount argument of 3 the field is 4: frac 0 gives substring(4), no dots; frac
		// 0.5 gives two dots; just under 1 gives three.
		text.setText(originalTextString + stringDots.substring(dotCount - (int) (dotCount * frac)));
	}

	@Override
	public void stop() {
		super.stop();
		text.setText(originalTextString);
	}
}
