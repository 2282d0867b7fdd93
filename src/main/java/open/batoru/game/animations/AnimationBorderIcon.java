package open.batoru.game.animations;

import java.util.List;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.scene.Group;
import javafx.scene.paint.Color;

import open.batoru.ImageCache;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.game.FieldConst;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Plane;
import open.batoru.game.animations.tracker.TrackableAnimation;

/**
 * Shows the icon of a target hint hovering over a card or a zone, pulsing until
 * stopped, to mark what can be picked.
 */
public class AnimationBorderIcon extends TrackableAnimation {

    private final Plane icon;
    private final Group parent;
    private final Card3D sourceCard3D;

    private static final int DURATION = 1000;
    private static final int SIZE = 96;
    private static final int HEIGHT = 30;

    /**
     * Marks a card.
     *
     * @param card3D     The card.
     * @param targetHint The hint whose icon is shown.
     */
    public AnimationBorderIcon(Card3D card3D, TargetFilter.TargetHint targetHint) {
        this(card3D, card3D, targetHint);
        //Hover over the side of the card facing the camera
        icon.setTransZ(card3D.getRotateY() == 180 ? HEIGHT : -HEIGHT);
        icon.setRotateY(card3D.getRotateY());
    }

    /**
     * Marks a zone, above its cards.
     *
     * @param zone       The zone.
     * @param targetHint The hint whose icon is shown.
     */
    public AnimationBorderIcon(Zone zone, TargetFilter.TargetHint targetHint) {
        this(zone.getNode(), null, targetHint);
        icon.setTransZ(-zone.getTotalCards() * FieldConst.FIELD_CARD_THICKNESS - HEIGHT);
    }

    private AnimationBorderIcon(Group parent, Card3D sourceCard3D, TargetFilter.TargetHint targetHint) {
        setStaticCycleDuration(DURATION);
        setCycleCount(Animation.INDEFINITE);
        setInterpolator(Interpolator.LINEAR);

        this.parent = parent;
        this.sourceCard3D = sourceCard3D;
        icon = new Plane(SIZE, ImageCache.INSTANCE.getImage(ImageCache.getBorderIconTexturePath(targetHint)));
        icon.setMouseTransparent(true);
    }

    /**
     * @return The marked card, or null if a zone is marked.
     */
    public Card3D getSourceCard3D() {
        return sourceCard3D;
    }

    @Override
    protected void interpolate(double frac) {
        double wave = 0.5 - 0.5 * Math.cos(2 * Math.PI * frac);
        icon.setScale(1 + 0.15 * wave);
        icon.getMaterial().setDiffuseColor(Color.WHITE.interpolate(Color.LIME, wave));
    }

    @Override
    public void play() {
        if (!parent.getChildren().contains(icon)) {
            parent.getChildren().add(icon);
        }
        super.play();
    }

    @Override
    public void stop() {
        super.stop();
        parent.getChildren().remove(icon);
    }

    /**
     * Stops all the animations of the list and empties it.
     *
     * @param animations The animations to stop.
     */
    public static void stopAll(List<AnimationBorderIcon> animations) {
        animations.forEach(AnimationBorderIcon::stop);
        animations.clear();
    }
}
