package open.batoru.game;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.TranslateTransition;
import javafx.util.Duration;

import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Group3D;
import open.batoru.game._3d.Vector3D;

/**
 * Base of every card zone: an ordered list of {@link Card3D} (index 0 is the bottom card,
 * the last one the top card), the position and rotation of each card, and the animation
 * that rearranges the remaining cards when a card is added or removed.
 * <p>
 * Zones live in the coordinates of their {@link PlayerField}; the cards of a zone are
 * children of that player field, the zone's {@link #getNode() node} holds the zone's own meshes.
 */
public abstract class Zone implements Disposable {

    /**
     * Where a card is added to or taken from a zone.
     */
    public enum ZonePosition {
        TOP,
        BOTTOM
    }

    /**
     * Interpolates the rearrangement of the cards of a zone while a card moves.
     */
    @FunctionalInterface
    public interface OnRearrangeAnimationInterpolateHandler {
        /**
         * What caused the rearrangement.
         */
        enum RearrangeType {
            CARD_ADDED,
            CARD_REMOVED
        }

        void interpolate(double frac);
    }

    /**
     * One card moved along a single axis by a rearrange animation.
     *
     * @param card3D the card
     * @param start  its start value
     * @param diff   the value subtracted from the start at the end of the animation
     */
    public record RearrangeAnimationData(Card3D card3D, double start, double diff) {}

    /**
     * Set while the fields are built: zones created meanwhile belong to the top (flipped) player.
     */
    private static boolean shouldFlip;

    private final Group3D node = new Group3D();
    private final int width;
    private final int height;
    private final boolean isFlipped;
    private final List<Card3D> listCards = new ArrayList<>();
    private final List<Runnable> handlersZoneUpdated = new ArrayList<>();
    private GameConst.CardLocation zoneLocation;
    private Vector3D cardRotation = Vector3D.ZERO;
    private int lastModifiedIndex = -1;
    // cards on their way to this zone, not in its list yet
    private int numIncoming;
    private OnRearrangeAnimationInterpolateHandler handlerRearrange;

    protected Zone(int width, int height) {
        this.width = width;
        this.height = height;
        this.isFlipped = shouldFlip;
    }

    // ################ STATIC #################

    /**
     * @return true while the zones of the top (flipped) player are being created
     */
    public static boolean getShouldFlip() {
        return shouldFlip;
    }

    static void setShouldFlip(boolean set) {
        shouldFlip = set;
    }

    /**
     * @param isFlipped whether the zone belongs to the top player field
     * @return the role of the player owning the zones on that side of the field
     */
    public static Game.GamePlayerRole getZoneOwner(boolean isFlipped) {
        Game.GamePlayerRole rolePlayer = Game.getCurrentGame().getPlayerRole();
        return isFlipped ? Game.GamePlayerRole.getOpponentRole(rolePlayer) : rolePlayer;
    }

    // ################ CARD LIST #################

    public final List<Card3D> getZoneCardList() {
        return listCards;
    }

    public final int getTotalCards() {
        return listCards.size();
    }

    /**
     * @return the top card, or null if the zone is empty
     */
    public final Card3D getTopCard() {
        return getTopCard(0);
    }

    /**
     * @param i the position from the top (0 is the top card)
     * @return the card, or null if there is none there
     */
    public final Card3D getTopCard(int i) {
        return i >= 0 && i < listCards.size() ? listCards.get(listCards.size() - 1 - i) : null;
    }

    /**
     * @param i the position from the bottom (0 is the bottom card)
     * @return the card, or null if there is none there
     */
    public final Card3D getBottomCard(int i) {
        return i >= 0 && i < listCards.size() ? listCards.get(i) : null;
    }

    /**
     * Adds a card to the list of this zone and makes this zone its owner zone (a card on its way here has arrived).
     * This does not move the card; see {@link #snapCardsToPositions()}.
     */
    public void addCardToZoneList(Card3D card3D, ZonePosition position) {
        if (numIncoming > 0) numIncoming--;
        lastModifiedIndex = position == ZonePosition.BOTTOM ? 0 : listCards.size();
        listCards.add(lastModifiedIndex, card3D);
        card3D.setOwnerZone(this);
    }

    public void removeCardFromZoneList(Card3D card3D) {
        int index = listCards.indexOf(card3D);
        if (index == -1) return;
        listCards.remove(index);
        lastModifiedIndex = index;
        card3D.hideViewCardsUnderButton();
    }

    /**
     * Sets the index from which cards move in the next rearrangement (where a card is about to be added): the card
     * is on its way here, and the next card coming gets the place after it.
     */
    public void prepareNextModifiedIndex(int index) {
        lastModifiedIndex = index;
        numIncoming++;
    }

    public int getLastModifiedIndex() {
        return lastModifiedIndex;
    }

    // ################ POSITIONS #################

    /**
     * @param index the index of a card in this zone
     * @return the offset of that card from the zone's origin
     */
    protected abstract Vector3D getCardOriginOffset(int index);

    /**
     * @param index the index of a card in this zone
     * @param count the number of cards in this zone
     * @return the position of that card in the player field
     */
    protected Vector3D getCardOrigin(int index, int count) {
        return Vector3D.add(new Vector3D(node, Vector3D.VectorType.ORIGIN), getCardOriginOffset(index));
    }

    protected final void setCardRotation(Vector3D rotation) {
        cardRotation = rotation;
    }

    /**
     * @return where a card added at the given position ends up (after the cards on their way here), in player
     * field coordinates
     */
    public Vector3D getNextCardOrigin(ZonePosition position) {
        int count = listCards.size() + numIncoming;
        return getCardOrigin(position == ZonePosition.BOTTOM ? 0 : count, count + 1);
    }

    public Vector3D getNextCardRotation(ZonePosition position) {
        return cardRotation;
    }

    /**
     * Move vector for a card of the other player field (which is rotated by 180 degrees around the
     * field's center) that comes to this zone from {@code zoneStart}. The x and y parts are meant to be
     * applied inverted unless this zone is flipped (see AnimationCardMove), the z part as it is.
     */
    public Vector3D getNextCardOriginAbsolute(Zone zoneStart, ZonePosition position) {
        Vector3D end = getNextCardOrigin(position);
        Vector3D start = zoneStart.getNextCardOrigin(ZonePosition.TOP);
        double x = 2 * GameField.getFieldCenterX() - end.getX() - start.getX();
        double y = 2 * GameField.getFieldCenterY() - end.getY() - start.getY();
        return isFlipped ? new Vector3D(x, y, end.getZ() - start.getZ()) : new Vector3D(-x, -y, end.getZ() - start.getZ());
    }

    /**
     * Puts every card of this zone at its place without animation.
     */
    public void snapCardsToPositions() {
        for (int i = 0; i < listCards.size(); i++) {
            listCards.get(i).setTranslate(getCardOrigin(i, listCards.size()));
            listCards.get(i).setRotate(cardRotation);
        }
    }

    // ################ REARRANGEMENT #################

    /**
     * Prepares the animation that moves the cards of this zone to their new places while a
     * card is added or removed. By default every card that changes place is moved.
     *
     * @param rearrangeType what happens to the zone
     * @param addPosition   where a card is added
     */
    public void prepareRearrangeAnimation(OnRearrangeAnimationInterpolateHandler.RearrangeType rearrangeType, ZonePosition addPosition) {
        prepareMoveRearrangeAnimation(rearrangeType, addPosition);
    }

    /**
     * Prepares a rearrange animation that moves each card (on every axis) from where it is to its new place.
     */
    protected final void prepareMoveRearrangeAnimation(OnRearrangeAnimationInterpolateHandler.RearrangeType rearrangeType, ZonePosition addPosition) {
        boolean isAdded = rearrangeType == OnRearrangeAnimationInterpolateHandler.RearrangeType.CARD_ADDED;
        int count = listCards.size() + numIncoming; // an added card is on its way already
        int shift = isAdded && addPosition == ZonePosition.BOTTOM ? 1 : 0;
        List<Card3D> cards = new ArrayList<>();
        List<Vector3D> starts = new ArrayList<>();
        List<Vector3D> diffs = new ArrayList<>();
        for (int i = 0; i < listCards.size(); i++) {
            Card3D card3D = listCards.get(i);
            Vector3D start = new Vector3D(card3D, Vector3D.VectorType.ORIGIN);
            Vector3D diff = Vector3D.subtract(getCardOrigin(i + shift, count), start);
            if (diff.getX() != 0 || diff.getY() != 0 || diff.getZ() != 0) {
                cards.add(card3D);
                starts.add(start);
                diffs.add(diff);
            }
        }
        setOnRearrangeAnimationInterpolate(cards.isEmpty() ? null : frac -> {
            for (int i = 0; i < cards.size(); i++) {
                cards.get(i).setTranslate(starts.get(i), diffs.get(i), frac);
            }
        });
    }

    /**
     * Puts the cards of this zone at their places (not changing their rotations) once the last card on its way here
     * has arrived: cards coming at the same time were aimed while the others were still moving, and an arrival ends
     * the rearrangement the others started.
     */
    protected final void layOutArrivedCards(OnRearrangeAnimationInterpolateHandler.RearrangeType rearrangeType) {
        if (rearrangeType != OnRearrangeAnimationInterpolateHandler.RearrangeType.CARD_ADDED || numIncoming > 0) return;
        for (int i = 0; i < listCards.size(); i++) {
            listCards.get(i).setTranslate(getCardOrigin(i, listCards.size()));
        }
    }

    public void setOnRearrangeAnimationInterpolate(OnRearrangeAnimationInterpolateHandler handler) {
        handlerRearrange = handler;
    }

    public void interpolateRearrangeAnimation(double frac) {
        if (handlerRearrange != null) handlerRearrange.interpolate(frac);
    }

    /**
     * Called after a card was added to or removed from this zone (or its top card changed,
     * then with a null type): updates the zone's indicators and notifies the update handlers.
     */
    public void updateZone(OnRearrangeAnimationInterpolateHandler.RearrangeType rearrangeType) {
        for (Runnable handler : new ArrayList<>(handlersZoneUpdated)) handler.run();
    }

    public void setOnZoneUpdated(Runnable handler) {
        handlersZoneUpdated.add(handler);
    }

    public void removeOnZoneUpdatedHandler(Runnable handler) {
        handlersZoneUpdated.remove(handler);
    }

    // ################ CHOICES #################

    /**
     * Shows which card of this zone was chosen: the card hops up and back down.
     */
    public void markCardAsChosen(Card3D card3D) {
        if (!listCards.contains(card3D)) return;
        TranslateTransition hop = new TranslateTransition(Duration.millis(150), card3D);
        hop.setByZ(-60);
        hop.setAutoReverse(true);
        hop.setCycleCount(2);
        hop.play();
    }

    /**
     * When a chosen card of this (private) zone is not known by the other player but an identical card
     * (same image set) of this zone is, both cards swap their identities, so the choice shows nothing new.
     */
    @SuppressWarnings("deprecation")
    public void swapWithKnownAlternativeIfAvailable(Card3D card3D) {
        CardIndex cardIndex = card3D.getCardIndex();
        if (cardIndex.getImageSet() == null || cardIndex.isKnownByBothPlayers()) return;
        for (Card3D other : listCards) {
            CardIndex otherIndex = other.getCardIndex();
            if (other != card3D && cardIndex.getImageSet().equals(otherIndex.getImageSet()) && otherIndex.isKnownByBothPlayers()) {
                card3D.setCardIndex(otherIndex);
                other.setCardIndex(cardIndex);
                return;
            }
        }
    }

    // ################ OTHERS #################

    /**
     * @return the node holding the zone's meshes, placed at the zone's origin
     */
    public final Group3D getNode() {
        return node;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * @return true if this zone belongs to the top player field
     */
    public final boolean isFlipped() {
        return isFlipped;
    }

    public GameConst.CardLocation getZoneLocation() {
        return zoneLocation;
    }

    protected final void setZoneLocation(GameConst.CardLocation location) {
        zoneLocation = location;
    }

    @Override
    public void dispose() {
        handlersZoneUpdated.clear();
        handlerRearrange = null;
        for (Card3D card3D : listCards) card3D.dispose();
        listCards.clear();
    }

    @Override
    public String toString() {
        return (isFlipped ? "top:" : "bottom:") + zoneLocation;
    }
}
