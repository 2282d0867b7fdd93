package open.batoru.game.animations;

import open.batoru.game.animations.tracker.TrackableAnimation;

/**
 * An animation showing nothing, to wait for a time in a sequence of animations.
 */
public class AnimationWait extends TrackableAnimation {

    /**
     * @param duration The time to wait in milliseconds, at the default animation speed.
     */
    public AnimationWait(int duration) {
        setCycleDuration(duration);
    }

    @Override
    protected void interpolate(double frac) {
        //Nothing to show
    }
}
