package open.batoru.game.animations;

import javafx.animation.Interpolator;
import javafx.scene.paint.Color;

import open.batoru.game._3d.Plane;
import open.batoru.game.animations.tracker.TrackableAnimation;

/**
 * Flashes the diffuse color of a plane from its default color to a flash color,
 * and optionally back to the default color.
 */
public class AnimationTexturedMeshFlash extends TrackableAnimation {

    private final Plane mesh;
    private final Color colorDefault;
    private final Color colorFlash;
    private final boolean returnToDefault;

    public static final int DURATION = 600;

    /**
     * @param mesh            The plane to flash.
     * @param colorDefault    The color the flash starts from.
     * @param colorFlash      The flash color.
     * @param returnToDefault True to end on the default color again, false to end on the flash color.
     */
    public AnimationTexturedMeshFlash(Plane mesh, Color colorDefault, Color colorFlash, boolean returnToDefault) {
        setCycleDuration(DURATION);
        setInterpolator(Interpolator.LINEAR);

        this.mesh = mesh;
        this.colorDefault = colorDefault;
        this.colorFlash = colorFlash;
        this.returnToDefault = returnToDefault;
    }

    @Override
    protected void interpolate(double frac) {
        double f = returnToDefault ? 1 - Math.abs(2 * frac - 1) : frac;
        mesh.getMaterial().setDiffuseColor(colorDefault.interpolate(colorFlash, f));
    }
}
