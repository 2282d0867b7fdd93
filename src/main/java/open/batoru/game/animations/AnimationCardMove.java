package open.batoru.game.animations;

import javafx.animation.Interpolator;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.CardConst;
import open.batoru.data.CardDataImageSet;
import open.batoru.data.CardLoader;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Vector3D;
import open.batoru.game.animations.tracker.TrackableAnimation;

/**
 * Animation for moving a card from one zone to another. Optionally, if a zone start is not specified
 * by the constructor, the zone that the Card3D specified in the constructor is currently on is acquired
 * via {@link Card3D#getOwnerZone()}. In this case, the owner zone will be used as the starting zone of the target.
 *
 * <p>When this animation completes, the target Card3D will be:
 * <ul>
 *     <li>In the Zone specified by the constructor.</li>
 *     <li>At the end zone's next card origin and rotation, plus any rotation offset.</li>
 * </ul>
 *
 */
public class AnimationCardMove extends TrackableAnimation {

    private final Card3D card3D;
    private Zone zoneStart;
    private final Zone zoneEnd;
    private Vector3D originStart;
    private Vector3D originDiff;
    private int originSign = 1;
    private Vector3D rotationStart;
    private Vector3D rotationDiff;
    private Vector3D rotationOffset = Vector3D.ZERO;
    private final Zone.ZonePosition addPosition;

    private static final int DURATION = 500;

    public AnimationCardMove(Card3D card3D, Zone zoneEnd) {
        this(card3D, null, zoneEnd, Zone.ZonePosition.TOP);
    }

    public AnimationCardMove(Card3D card3D, Zone zoneEnd, Zone.ZonePosition addPosition) {
        this(card3D, null, zoneEnd, addPosition);
    }

    public AnimationCardMove(Card3D card3D, Zone zoneStart, Zone zoneEnd) {
        this(card3D, zoneStart, zoneEnd, Zone.ZonePosition.TOP);
    }

    public AnimationCardMove(Card3D card3D, Zone zoneStart, Zone zoneEnd, Zone.ZonePosition addPosition) {
        setCycleDuration(DURATION);
        setInterpolator(Interpolator.EASE_OUT);

        this.card3D = card3D;
        this.zoneStart = zoneStart;
        this.zoneEnd = zoneEnd;
        this.addPosition = addPosition;

        setOnAnimationFinished(this::onAnimationFinished);
    }

    /**
     * Set a rotation that will be applied to the card during the animation to make it appear
     * "downed" or "rested." At the end of the animation, the final rotation of the target card
     * will be the end zone's next card rotation plus this offset.
     */
    public void setDownedRotationOffset() {
        setRotationOffset(new Vector3D(0, 0, 90));
    }

    /**
     * @see AnimationCardMove#setDownedRotationOffset()
     */
    public void setRotationOffset(Vector3D rotationOffset) {
        this.rotationOffset = rotationOffset;
    }

    @Override
    public void play() {
        if(zoneStart == null)
            zoneStart = card3D.getOwnerZone();

        zoneStart.removeCardFromZoneList(card3D);
        zoneStart.updateZone(Zone.OnRearrangeAnimationInterpolateHandler.RearrangeType.CARD_REMOVED);

        if(card3D.getCardIndex().getIndexedInstance() != null) {
            // Cards in state 512 outside the check zone move with an inverted X/Y origin offset
            if(card3D.getCardIndex().getIndexedInstance().isState(512)
                    && card3D.getCardIndex().getLocation() != GameConst.CardLocation.CHECK_ZONE) {
                originSign = -1;
            }

            if((zoneEnd.getZoneLocation() == GameConst.CardLocation.REVEALED
                    || zoneEnd.getZoneLocation() == GameConst.CardLocation.CHECK_ZONE)
                    && (CardConst.CardType.isCardInHorizontalOrientation(
                            card3D.getCardIndex().getCardReference().getType())
                            || CardLoader.getImageSetMaskType(card3D.getCardIndex().getImageSet())
                                == CardDataImageSet.MaskType.VERTICAL)) {
                setDownedRotationOffset();
            }
        }

        originStart = new Vector3D(card3D, Vector3D.VectorType.ORIGIN);
        if(originSign == 1) {
            originDiff = Vector3D.subtract(zoneEnd.getNextCardOrigin(addPosition), originStart);
        } else {
            originDiff = zoneEnd.getNextCardOriginAbsolute(zoneStart, addPosition);
            if(zoneEnd.isFlipped()) {
                originSign = 1;
            }
        }

        rotationStart = new Vector3D(card3D, Vector3D.VectorType.ROTATION);
        Vector3D rotationEnd = zoneEnd.getNextCardRotation(addPosition);
        rotationDiff = Vector3D.subtract(Vector3D.add(rotationEnd, rotationOffset), rotationStart);

        zoneEnd.prepareNextModifiedIndex(addPosition == Zone.ZonePosition.TOP ? zoneEnd.getTotalCards() : 0);

        card3D.showBack();
        card3D.showFace();

        if(Game.getCurrentGame().isNeutralPerspectiveGame()
                && card3D.getCardIndex().getIndexedInstance() == null
                && GameConst.CardLocation.isPlayerPrivate(zoneEnd.getZoneLocation())) {
            card3D.showAsPrivate(true);
        }

        zoneStart.prepareRearrangeAnimation(Zone.OnRearrangeAnimationInterpolateHandler.RearrangeType.CARD_REMOVED, addPosition);
        zoneEnd.prepareRearrangeAnimation(Zone.OnRearrangeAnimationInterpolateHandler.RearrangeType.CARD_ADDED, addPosition);

        // Clear the texture layers unless moving between SIGNI zones
        if((!GameConst.CardLocation.isSIGNI(zoneStart.getZoneLocation())
                || !GameConst.CardLocation.isSIGNI(zoneEnd.getZoneLocation()))) {
            card3D.getCardMeshFace().clearTextureLayers();
            card3D.getCardMeshBack().clearTextureLayers();
        }

        super.play();
    }

    @Override
    protected void interpolate(double frac) {
        zoneStart.interpolateRearrangeAnimation(frac);
        zoneEnd.interpolateRearrangeAnimation(frac);

        card3D.setTransX(originStart.getX() + (originDiff.getX() * frac * originSign));
        card3D.setTransY(originStart.getY() + (originDiff.getY() * frac * originSign));
        card3D.setTransZ(originStart.getZ() + (originDiff.getZ() * frac));

        card3D.setRotate(rotationStart, rotationDiff, frac);
    }

    private void onAnimationFinished() {
        card3D.getCardIndex().setLocation(zoneEnd.getZoneLocation());
        card3D.getCardIndex().resetOverrideLocation();
        if(card3D.getCardIndex().getIndexedInstance() != null
                && (!GameConst.CardLocation.isSIGNI(zoneStart.getZoneLocation())
                    || !GameConst.CardLocation.isSIGNI(zoneEnd.getZoneLocation())))
            card3D.getCardIndex().getIndexedInstance().resetStats();

        if(GameConst.CardLocation.isPublic(zoneEnd.getZoneLocation()))
            card3D.getCardIndex().markAsKnownByBothPlayers(true);

        if(card3D.getCardIndex().getIndexedInstance() != null)
            card3D.getCardIndex().setCardFace(CardConst.CardFace.FRONT);

        if(Game.getCurrentGame().isNeutralPerspectiveGame()
                && card3D.getCardIndex().getIndexedInstance() == null
                && !GameConst.CardLocation.isPublic(zoneEnd.getZoneLocation())
                && !GameConst.CardLocation.isPlayerPrivate(zoneEnd.getZoneLocation())) { // Don't bother hiding private if showing it again
            card3D.hidePrivate();
        }

        zoneStart.setOnRearrangeAnimationInterpolate(null);
        zoneEnd.setOnRearrangeAnimationInterpolate(null);

        zoneEnd.addCardToZoneList(card3D, addPosition);
        zoneEnd.updateZone(Zone.OnRearrangeAnimationInterpolateHandler.RearrangeType.CARD_ADDED);
    }
}
