/*
 * Shows numbered overlay planes above a deck zone so the player can set, one card at a time, the
 * order in which cards go to its top or bottom. A caller builds the planes with build, marks each
 * chosen card with next, and plays the animations returned by attachToZone and detach to slide the
 * planes, and for bottom placement the zone's cards, along the z-axis. The zone and the position
 * given to build are shared by both animation methods, so build must come before attachToZone.
 */
package open.batoru.game;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Interpolator;
import javafx.scene.paint.Color;

import open.batoru.ImageCache;
import open.batoru.core.Disposable;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Group3D;
import open.batoru.game._3d.Plane;
import open.batoru.game.animations.tracker.TrackableAnimation;
import open.batoru.ui.UI;

/**
 * Provides an indicator for stack orders of specific cards in the appropriate zones.
 */
public class FieldZoneStackOrderIndicator extends Group3D implements Disposable {

    /**
     * Set by build and read by both animation methods to pick the TOP or BOTTOM layout.
     */
    private Zone.ZonePosition position;
    private ZoneDeck zone;

    /**
     * Index of the indicator waiting for the next card; next may be called at most once per
     * indicator, or get(pos) throws.
     */
    private int pos = 0;
    private final List<CardIndicator> indicators = new ArrayList<>();

    /**
     * Indicator ids run from 1 to numCards, so numCards must be at least one, since getFirst
     * throws on an empty list.
     */
    public void build(Zone.ZonePosition position, int numCards) {
        this.position = position;

        for (int i = 1; i <= numCards; i++) {
            CardIndicator indicator = new CardIndicator(i, position);
            getChildren().add(indicator);
            indicators.add(indicator);
        }

        indicators.getFirst().select();
    }

    /**
     * Gives the selected indicator the card image, then turns the following one green if any is
     * left.
     */
    public void next(String imageSet) {
        CardIndicator prevIndicator = indicators.get(pos);
        prevIndicator.setCardImage(imageSet);
        if (++pos < indicators.size()) {
            indicators.get(pos).select();
        }
    }

    /**
     * Returns null if already attached, so the same zone's mouse state and height offset are not
     * changed twice.
     */
    public TrackableAnimation attachToZone(ZoneDeck zone) {
        if (this.zone != null) return null; // prevent reassignement

        zone.getNode().setMouseTransparent(true);
        setTranslate(zone.getNode().getTransX(), zone.getNode().getTransY(), zone.getNextCardOrigin(position).getZ());

        IndicatorMoveAnimation ani = new IndicatorMoveAnimation();

        // With three cards this is 3 * 4 = 12.
        double maxStackHeight = indicators.size() * FieldConst.FIELD_CARD_THICKNESS;

        if (position == Zone.ZonePosition.TOP) {
            // move the stack up and indicators down.
            setTransZ(getTransZ() - maxStackHeight);
            for (CardIndicator indicator : indicators) {
                ani.addNode(indicator, 0, indicator.offset);
            }
        }
        else {
            // move the cards down and indicators up
            double maxHeight = indicators.getLast().offset;
            // For three cards, maxHeight is 3 * 80 = 240, so every zone card moves by -240 - 12 =
            // -252, and setCardHeightOffset keeps that shift for cards placed meanwhile.
            double cardHeightOffset = -maxHeight - maxStackHeight;
            for (Card3D card3D : zone.getZoneCardList()) {
                ani.addNode(card3D, card3D.getTransZ(), cardHeightOffset);
            }
            zone.setCardHeightOffset(cardHeightOffset);

            setTransZ(getTransZ() - maxHeight);
            for (CardIndicator indicator : indicators) {
                // Inside the group, shifted by -240, an indicator with offset 80 goes from 240 to
                // 80, so it rises from world z 0 to -160, while the third ends at 0.
                ani.addNode(indicator, maxHeight, indicator.offset - maxHeight);
            }
        }
        UI.getTabGame().getFieldScene().getGameField().getBottomPlayerField().getChildren().add(this);
        this.zone = zone;
        return ani;
    }

    /**
     * The deltas undo those of attachToZone: TOP indicators fall back by their offset, and BOTTOM
     * cards rise by maxHeight plus the stack height.
     */
    public TrackableAnimation detach() {
        if (zone == null) return null; // detach() was called too often

        IndicatorMoveAnimation ani = new IndicatorMoveAnimation();

        if (position == Zone.ZonePosition.TOP) {
            for (CardIndicator indicator : indicators) {
                ani.addNode(indicator, indicator.getTransZ(), -indicator.offset);
            }
        }
        else {
            double maxStackHeight = indicators.size() * FieldConst.FIELD_CARD_THICKNESS;
            double maxHeight = indicators.getLast().offset;

            for (Card3D card3D : zone.getZoneCardList()) {
                ani.addNode(card3D, card3D.getTransZ(), maxHeight + maxStackHeight);
            }
            for (CardIndicator indicator : indicators) {
                // Each indicator ends again at maxHeight, the group-space z it started from.
                ani.addNode(indicator, indicator.getTransZ(), maxHeight - indicator.offset);
            }
        }

        ani.setDelay(100);
        // Cleanup waits for the animation to end, so the overlay stays visible and the zone stays
        // locked until the cards are back in place.
        ani.setOnAnimationFinished(() -> {
            UI.getTabGame().getFieldScene().getGameField().getBottomPlayerField().getChildren().remove(this);
            zone.setCardHeightOffset(0);
            zone.getNode().setMouseTransparent(false);
            zone = null;
        });

        return ani;
    }

    @Override
    public void dispose() {
        for (CardIndicator indicator : indicators) indicator.dispose();
    }

    /**
     * Starts red, turns green once selected, and turns white with the card image once filled.
     */
    private static final class CardIndicator extends Plane implements Disposable {

        private final double offset;

        public CardIndicator(int id, Zone.ZonePosition position) {
            super(FieldConst.FIELD_CARD_WIDTH, FieldConst.FIELD_CARD_HEIGHT, ImageCache.INSTANCE.getImage("textures/zones/overlay/card/order.png"));
            // Spreads the planes 80 units apart per id, negative for TOP and positive for BOTTOM.
            offset = id * FieldConst.FIELD_CARD_THICKNESS * 20 * (position == Zone.ZonePosition.TOP ? -1 : 1);
            getMaterial().setDiffuseColor(Color.RED);
            setMouseTransparent(true);
        }

        public void select() {
            getMaterial().setDiffuseColor(Color.LIMEGREEN);
        }

        public void setCardImage(String imageSet) {
            getMaterial().setDiffuseColor(Color.WHITE);
            getMaterial().setDiffuseMap(ImageCache.INSTANCE.getCardImage(imageSet));
            // Only filled indicators take mouse input, so hovering shows that card in the preview.
            setOnMouseEntered(e -> UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(imageSet));
            setMouseTransparent(false);
        }

        @Override
        public void dispose() {
            setOnMouseEntered(null);
        }
    }

    /**
     * Its second value per node is a delta added to the start, not a target position.
     */
    private static final class IndicatorMoveAnimation extends TrackableAnimation {

        // node, start, diff
        private final List<IndicatorAnimationData> data = new ArrayList<>();

        public IndicatorMoveAnimation() {
            setStaticCycleDuration(100);
            setInterpolator(Interpolator.EASE_OUT);
        }

        public void addNode(Group3D node, double startPos, double offset) {
            data.add(new IndicatorAnimationData(node, startPos, offset));
        }

        @Override
        protected void interpolate(double frac) {
            for (IndicatorAnimationData aniData : data) {
                aniData.node.setTransZ(aniData.start + aniData.diff * frac);
            }
        }

        private record IndicatorAnimationData(Group3D node, double start, double diff) {}
    }
}
