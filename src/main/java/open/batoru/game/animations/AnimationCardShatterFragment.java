package open.batoru.game.animations;

import java.util.concurrent.ThreadLocalRandom;

import javafx.animation.Interpolator;

import open.batoru.game._3d.Group3D;
import open.batoru.game._3d.Vector3D;
import open.batoru.game.animations.tracker.TrackableAnimation;

/**
 * Moves a fragment of a {@link open.batoru.game._3d.ShatteredCard} away from the card
 * center while spinning and shrinking it (disassemble), or the same backwards (assemble).
 */
public class AnimationCardShatterFragment extends TrackableAnimation {

    private final Group3D fragment;
    private final boolean disassemble;
    private final Vector3D origin;
    private final Vector3D move;
    private final Vector3D rotation;

    private static final int DURATION = 600;

    /**
     * @param fragment     The fragment node.
     * @param disassemble  True to break the fragment away, false to put it back in place.
     * @param towardsFront True to move towards the card's front side (-z), false towards its back side (+z).
     */
    public AnimationCardShatterFragment(Group3D fragment, boolean disassemble, boolean towardsFront) {
        setCycleDuration(DURATION);
        setInterpolator(disassemble ? Interpolator.EASE_IN : Interpolator.EASE_OUT);

        this.fragment = fragment;
        this.disassemble = disassemble;

        //Fly outwards from the card center with some spread, and up from the card
        ThreadLocalRandom random = ThreadLocalRandom.current();
        origin = new Vector3D(fragment, Vector3D.VectorType.ORIGIN);
        double angle = Math.atan2(origin.getY(), origin.getX()) + random.nextDouble(-0.5, 0.5);
        double distance = random.nextDouble(80, 240);
        move = new Vector3D(Math.cos(angle) * distance, Math.sin(angle) * distance, (towardsFront ? -1 : 1) * random.nextDouble(100, 300));
        rotation = new Vector3D(random.nextDouble(-360, 360), random.nextDouble(-360, 360), random.nextDouble(-180, 180));

        if (disassemble) {
            setOnAnimationFinished(() -> fragment.setVisible(false));
        } else {
            setOnAnimationStarted(() -> fragment.setVisible(true));
        }
    }

    @Override
    protected void interpolate(double frac) {
        double f = disassemble ? frac : 1 - frac;
        fragment.setTranslate(origin, move, f);
        fragment.setRotate(rotation, f);
        fragment.setScale(1 - f);
    }
}
