package open.batoru.game.animations.tracker;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Transition;
import javafx.util.Duration;

import open.batoru.Settings;
import open.batoru.core.Game;

/**
 * A transition of the game view which can report its end to an {@link AnimationTracker}.
 * <p>
 * Its cycle duration and delay follow the animation speed setting and the current game's speed
 * ({@link Game.GameSpeedController}), unless a static cycle duration is set. Any number of start
 * and finish handlers can be added.
 */
public abstract class TrackableAnimation extends Transition {
    /**
     * The default of the animation speed setting, at which durations are taken as given.
     */
    private static final double DEFAULT_ANIMATION_SPEED = 0.35;

    private AnimationTracker tracker;
    private final List<Runnable> handlersStarted = new ArrayList<>();
    private final List<Runnable> handlersFinished = new ArrayList<>();

    protected TrackableAnimation() {
        setOnFinished(e -> {
            AnimationTracker.removeRunningAnimation(this);
            new ArrayList<>(handlersFinished).forEach(Runnable::run);
            if (tracker != null) {
                tracker.notifyAnimationFinished();
            }
        });
    }

    /**
     * @param millis The duration at the default animation speed, scaled by the speed setting.
     */
    protected final void setCycleDuration(double millis) {
        setCycleDuration(Duration.millis(millis * getSpeedFactor()));
    }

    /**
     * @param millis The duration, independent of the animation speed setting.
     */
    public final void setStaticCycleDuration(double millis) {
        setCycleDuration(Duration.millis(millis));
    }

    /**
     * @param millis The delay before the animation starts, scaled by the speed setting.
     */
    public final void setDelay(double millis) {
        setDelay(Duration.millis(millis * getSpeedFactor()));
    }

    /**
     * @param tracker The tracker to report the end of this animation to.
     */
    public void setAnimationTracker(AnimationTracker tracker) {
        this.tracker = tracker;
    }

    AnimationTracker getAnimationTracker() {
        return tracker;
    }

    /**
     * Adds a handler run when the animation is played.
     */
    public void setOnAnimationStarted(Runnable handler) {
        handlersStarted.add(handler);
    }

    /**
     * Adds a handler run when the animation has finished (not when it is stopped).
     */
    public void setOnAnimationFinished(Runnable handler) {
        handlersFinished.add(handler);
    }

    @Override
    public void play() {
        handlersStarted.forEach(Runnable::run);
        AnimationTracker.addRunningAnimation(this);
        super.play();
    }

    @Override
    public void stop() {
        AnimationTracker.removeRunningAnimation(this);
        super.stop();
    }

    private static double getSpeedFactor() {
        Game game = Game.getCurrentGame();
        return Settings.INSTANCE.getAnimationSpeed() / DEFAULT_ANIMATION_SPEED * (game != null ? game.getGameSpeedController().getMultiplier() : 1);
    }
}
