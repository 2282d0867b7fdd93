/*
 * Swaps the movable cards of two zones in one eased transition; cards whose under category is ZONE
 * stay put. play collects each zone's moving cards and stores a start and an offset for each card,
 * interpolate moves each card along its offset, and the finish handler moves the cards into the
 * other zone's list and updates both zones. play must run first, since the handler reads the lists
 * it fills.
 */
package open.batoru.game.animations;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Interpolator;

import open.batoru.core.gameplay.GameConst;
import open.batoru.game.FieldConst;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Vector3D;
import open.batoru.game.animations.tracker.TrackableAnimation;

/**
 * Exchanges the cards of two zones (e.g. two SIGNI zones): each card, with the cards under it,
 * moves to the other zone. Zone objects stay in their zone.
 */
public class AnimationZoneExchange extends TrackableAnimation {

    private static final int DURATION = 500;

    private final Zone zone1;
    private final Zone zone2;
    /**
     * Parallel lists where index i holds a card, its starting origin and its offset, filled for
     * both zones by addMoves.
     */
    private final List<Card3D> listCards = new ArrayList<>();
    private final List<Vector3D> listStarts = new ArrayList<>();
    private final List<Vector3D> listDiffs = new ArrayList<>();
    private List<Card3D> listMoving1;
    private List<Card3D> listMoving2;

    public AnimationZoneExchange(Zone zone1, Zone zone2) {
        setCycleDuration(DURATION);
        setInterpolator(Interpolator.EASE_BOTH);
        this.zone1 = zone1;
        this.zone2 = zone2;
        setOnAnimationFinished(this::onAnimationFinished);
    }

    @Override
    public void play() {
        // Both moving lists are taken first because each zone's staying count needs the other
        // zone's moving list.
        listMoving1 = getMovingCards(zone1);
        listMoving2 = getMovingCards(zone2);
        // Example: zone2 holds 3 cards and 1 of them moves, so 2 stay; zone1's first moving card
        // ends 2 card thicknesses toward -z from zone2's node, and its second ends 3.
        addMoves(listMoving1, zone1, zone2, zone2.getTotalCards() - listMoving2.size());
        addMoves(listMoving2, zone2, zone1, zone1.getTotalCards() - listMoving1.size());
        super.play();
    }

    private static List<Card3D> getMovingCards(Zone zone) {
        return zone.getZoneCardList().stream()
                .filter(card3D -> card3D.getCardIndex().getUnderType().underCategory != GameConst.CardUnderCategory.ZONE).toList();
    }

    /**
     * Each card keeps its place relative to its zone, on top of the zone objects that stay in the other zone.
     */
    private void addMoves(List<Card3D> listMoving, Zone zoneStart, Zone zoneEnd, int countStaying) {
        for (int i = 0; i < listMoving.size(); i++) {
            Card3D card3D = listMoving.get(i);
            Vector3D start = new Vector3D(card3D, Vector3D.VectorType.ORIGIN);
            listCards.add(card3D);
            listStarts.add(start);
            // X and y shift by the gap between the zone nodes; the z offset is relative to the
            // card's own start z.
            listDiffs.add(new Vector3D(zoneEnd.getNode().getTransX() - zoneStart.getNode().getTransX(),
                    zoneEnd.getNode().getTransY() - zoneStart.getNode().getTransY(),
                    zoneEnd.getNode().getTransZ() - (countStaying + i) * FieldConst.FIELD_CARD_THICKNESS - start.getZ()));
        }
    }

    @Override
    protected void interpolate(double frac) {
        for (int i = 0; i < listCards.size(); i++) {
            listCards.get(i).setTranslate(listStarts.get(i), listDiffs.get(i), frac);
        }
    }

    private void onAnimationFinished() {
        // Every card leaves its old list before any card is added to a new one, so no card is
        // listed in both zones at once.
        listMoving1.forEach(zone1::removeCardFromZoneList);
        listMoving2.forEach(zone2::removeCardFromZoneList);
        for (Card3D card3D : listMoving1) moveTo(card3D, zone2);
        for (Card3D card3D : listMoving2) moveTo(card3D, zone1);
        zone1.updateZone(Zone.OnRearrangeAnimationInterpolateHandler.RearrangeType.CARD_ADDED);
        zone2.updateZone(Zone.OnRearrangeAnimationInterpolateHandler.RearrangeType.CARD_ADDED);
    }

    private static void moveTo(Card3D card3D, Zone zone) {
        zone.addCardToZoneList(card3D, Zone.ZonePosition.TOP);
        card3D.getCardIndex().setLocation(zone.getZoneLocation());
    }
}
