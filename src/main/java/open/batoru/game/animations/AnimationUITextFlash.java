/*
 * Flashes a button's border and text colour, and a text node's fill, between light green and
 * khaki, repeating until stopped. Each 250 ms cycle swaps the two colours once. play() registers
 * the animation with AnimationTracker and stop() unregisters it, then puts every target back to
 * khaki.
 */
package open.batoru.game.animations;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.scene.control.Button;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.util.Duration;

import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.ui.UIConst;

public class AnimationUITextFlash extends Transition {

	private final Button button;
	private final Text text;
	/**
	 * Whether the current phase is light green; it flips at the end of each cycle.
	 */
	private boolean toggle;

	public static final int DURATION = 250;

	public AnimationUITextFlash(Button button, Text text) {
		setCycleDuration(Duration.millis(DURATION));
		setCycleCount(Animation.INDEFINITE);
		setInterpolator(Interpolator.DISCRETE);

		this.button = button;
		this.text = text;
	}

	@Override
	protected void interpolate(double frac) {
		// Under the DISCRETE interpolator, frac stays 0 until a cycle ends and then reaches 1, so
		// the toggle flips once per cycle.
		if (frac == 1) {
			toggle = !toggle;
		}
		// The button and the text may each be null, so each one is checked before it is styled.
		if (button != null) {
			button.setBorder(toggle ? UIConst.Style.BORDER_LIGHTGREEN : UIConst.Style.BORDER_KHAKI);
			button.setTextFill(toggle ? Color.LIGHTGREEN : Color.KHAKI);
		}
		if (text != null) {
			text.setFill(toggle ? Color.LIGHTGREEN : Color.KHAKI);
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
		// The reset runs after super.stop(), so no later frame can repaint the targets green.
		if (button != null) {
			button.setBorder(UIConst.Style.BORDER_KHAKI);
			button.setTextFill(Color.KHAKI);
		}
		if (text != null) {
			text.setFill(Color.KHAKI);
		}
	}
}
