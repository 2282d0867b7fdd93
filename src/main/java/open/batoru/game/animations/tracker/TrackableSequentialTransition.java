package open.batoru.game.animations.tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays lists of {@link TrackableAnimation}s: the animations of a list one after
 * another, each one when the previous has finished, and all lists at the same time.
 * <p>
 * Animations without a tracker of their own report to the tracker of this transition.
 */
public class TrackableSequentialTransition {
    private final AnimationTracker tracker;
    private final List<List<TrackableAnimation>> lists = new ArrayList<>();

    /**
     * Creates a transition with a single animation list.
     */
    public TrackableSequentialTransition(AnimationTracker tracker) {
        this(tracker, 1);
    }

    /**
     * @param tracker The tracker of the animations.
     * @param count   The number of animation lists played side by side.
     */
    public TrackableSequentialTransition(AnimationTracker tracker, int count) {
        this.tracker = tracker;
        for (int i = 0; i < count; i++) {
            lists.add(new ArrayList<>());
        }
    }

    /**
     * @return The first animation list.
     */
    public List<TrackableAnimation> getAnimationList() {
        return getAnimationList(0);
    }

    public List<TrackableAnimation> getAnimationList(int index) {
        return lists.get(index);
    }

    /**
     * Starts the first animation of every list. With no animation at all, the
     * tracker's handler runs at once.
     */
    public void play() {
        if (lists.stream().allMatch(List::isEmpty)) {
            tracker.fireAllFinished();
            return;
        }

        for (List<TrackableAnimation> list : lists) {
            for (int i = 0; i < list.size(); i++) {
                TrackableAnimation animation = list.get(i);
                if (animation.getAnimationTracker() == null) {
                    animation.setAnimationTracker(tracker);
                }
                if (i + 1 < list.size()) {
                    animation.setOnAnimationFinished(list.get(i + 1)::play);
                }
            }
            if (!list.isEmpty()) {
                list.getFirst().play();
            }
        }
    }
}
