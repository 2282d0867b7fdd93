/*
 * Groups a set of spin nodes at a zone's position, as a mouse transparent group, and hands
 * rotation to an optional AnimationSpinnerRotate, which receives this spinner when it is set.
 */
package open.batoru.game;

import java.util.List;

import open.batoru.game._3d.Group3D;
import open.batoru.game.animations.AnimationSpinnerRotate;

/**
 * A group of nodes circling over a zone, driven by an {@link AnimationSpinnerRotate}.
 */
public class FieldZoneSpinner extends Group3D {

    private final List<Group3D> listSpinNodes;
    private AnimationSpinnerRotate aniRotate;

    public FieldZoneSpinner(Zone zone, Group3D... spinNodes) {
        // List.of keeps the nodes in an unmodifiable list and rejects null elements.
        listSpinNodes = List.of(spinNodes);
        // The position is copied once at construction, so the spinner does not follow the zone if
        // the zone moves later.
        setTranslate(zone.getNode().getTransX(), zone.getNode().getTransY(), zone.getNode().getTransZ());
        getChildren().addAll(spinNodes);
        setMouseTransparent(true);
    }

    public List<Group3D> getListSpinNodes() {
        return listSpinNodes;
    }

    public void setRotateAnimation(AnimationSpinnerRotate aniRotate) {
        this.aniRotate = aniRotate;
        aniRotate.setSpinner(this);
    }

    public void startRotation() {
        // Both startRotation and stopAnimations do nothing until setRotateAnimation has been
        // called.
        if (aniRotate != null) aniRotate.play();
    }

    public void stopAnimations() {
        if (aniRotate != null) aniRotate.stop();
    }
}
