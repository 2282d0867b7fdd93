package open.batoru.game.animations.tracker;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;

/**
 * Counts the finished animations of a group of {@link TrackableAnimation}s and runs
 * a handler once all of them have finished.
 * <p>
 * Also keeps the static list of the animations currently running in the game view.
 */
public class AnimationTracker {
    private static final List<Animation> RUNNING_ANIMATIONS = new ArrayList<>();

    private int maxCount;
    private int count;
    private Runnable handlerAllFinished;

    /**
     * @param maxCount The number of animations to wait for.
     */
    public AnimationTracker(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * @param handler Runs once the last of the tracked animations has finished.
     */
    public void setOnTrackerAllFinished(Runnable handler) {
        this.handlerAllFinished = handler;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Changes the number of animations to wait for, e.g. when an animation is added to the group.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Called by a tracked animation when it has finished.
     */
    void notifyAnimationFinished() {
        if (++count == maxCount) {
            fireAllFinished();
        }
    }

    /**
     * Runs the handler for the end of all animations.
     */
    void fireAllFinished() {
        if (handlerAllFinished != null) {
            handlerAllFinished.run();
        }
    }

    /**
     * Registers an animation as running.
     */
    public static void addRunningAnimation(Animation animation) {
        if (!RUNNING_ANIMATIONS.contains(animation)) {
            RUNNING_ANIMATIONS.add(animation);
        }
    }

    /**
     * Stops every running animation, when the game's field is closed: their end handlers don't run.
     */
    public static void stopRunningAnimations() {
        new ArrayList<>(RUNNING_ANIMATIONS).forEach(Animation::stop);
        RUNNING_ANIMATIONS.clear();
    }

    /**
     * Removes an animation from the running animations, when it has finished or was stopped.
     */
    public static void removeRunningAnimation(Animation animation) {
        RUNNING_ANIMATIONS.remove(animation);
    }
}
