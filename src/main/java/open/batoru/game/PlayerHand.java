/*
 * Lays out a player's hand as one centred row and raises cards of an unflipped hand on hover. A
 * card is raised while it is hovered or locked through setHoverAnimationLock, and the exit handler
 * lowers only unlocked cards. Each card keeps one raise transition in mapRaise, which is dropped
 * when the card leaves the hand and stopped on dispose.
 */
package open.batoru.game;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.animation.TranslateTransition;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Vector3D;

/**
 * The hand of a player, held over the near edge of the player field and tilted towards the camera.
 * Cards are laid in one row, as wide as {@link FieldConst#FIELD_HAND_MAX_FIT} cards at most: more cards close up
 * and overlap. A card of the own hand rises while
 * hovered, or while its hover is locked (e.g. when it is picked).
 */
public class PlayerHand extends Zone {

    private static final double SPACING = FieldConst.FIELD_CARD_WIDTH + 10;
    private static final double TILT = 30;
    private static final double RAISE = 60;

    private final Set<Card3D> setLocked = new HashSet<>();
    private final Map<Card3D, TranslateTransition> mapRaise = new HashMap<>();
    private final EventHandler<MouseEvent> handlerEntered = e -> setRaised((Card3D) e.getSource(), true);
    private final EventHandler<MouseEvent> handlerExited = e -> {
        if (!setLocked.contains(e.getSource())) setRaised((Card3D) e.getSource(), false);
    };

    public PlayerHand(double x, double y) {
        // The width covers a full row of FIELD_HAND_MAX_FIT cards; SPACING is truncated to an int
        // first.
        super(FieldConst.FIELD_HAND_MAX_FIT * (int) SPACING, FieldConst.FIELD_CARD_HEIGHT);
        setZoneLocation(GameConst.CardLocation.HAND);
        getNode().setTranslate(x, y, FieldConst.FIELD_HAND_ZOFFSET);
        setCardRotation(isFlipped() ? new Vector3D(TILT, 180, 0) : new Vector3D(TILT, 0, 0));
    }

    @Override
    protected Vector3D getCardOriginOffset(int index) {
        // Uses the current card count, so the offset matches the layout the hand shows now.
        return getCardOffset(index, getTotalCards());
    }

    @Override
    protected Vector3D getCardOrigin(int index, int count) {
        return Vector3D.add(new Vector3D(getNode(), Vector3D.VectorType.ORIGIN), getCardOffset(index, count));
    }

    private static Vector3D getCardOffset(int index, int count) {
        // Past the max fit, spacing shrinks so the outer cards stay where a full row would end:
        // with a max fit of 5 and 9 cards, spacing is SPACING * 4 / 8, half the normal gap.
        double spacing = count > FieldConst.FIELD_HAND_MAX_FIT ? SPACING * (FieldConst.FIELD_HAND_MAX_FIT - 1) / (count - 1) : SPACING;
        // The row is centred on the zone origin, and each later card sits 2 units further along -z
        // so overlapping cards keep their order.
        return new Vector3D((index - (count - 1) / 2.0) * spacing, 0, -index * 2);
    }

    @Override
    public void addCardToZoneList(Card3D card3D, ZonePosition position) {
        super.addCardToZoneList(card3D, position);
        // Only an unflipped hand gets hover handlers, so cards of a flipped hand never rise.
        if (!isFlipped()) {
            card3D.addEventHandler(MouseEvent.MOUSE_ENTERED, handlerEntered);
            card3D.addEventHandler(MouseEvent.MOUSE_EXITED, handlerExited);
        }
    }

    @Override
    public void removeCardFromZoneList(Card3D card3D) {
        super.removeCardFromZoneList(card3D);
        card3D.removeEventHandler(MouseEvent.MOUSE_ENTERED, handlerEntered);
        card3D.removeEventHandler(MouseEvent.MOUSE_EXITED, handlerExited);
        // Clears the lock and the raise and resets the translation, so the card doesn't carry a
        // raised offset into its next zone.
        setLocked.remove(card3D);
        TranslateTransition ani = mapRaise.remove(card3D);
        if (ani != null) ani.stop();
        card3D.setTranslateY(0);
        card3D.setTranslateZ(0);
    }

    @Override
    public void updateZone(OnRearrangeAnimationInterpolateHandler.RearrangeType rearrangeType) {
        layOutArrivedCards(rearrangeType);
        super.updateZone(rearrangeType);
    }

    /**
     * @return true if the card is in this hand
     */
    public boolean isCardInHand(Card3D card3D) {
        return getZoneCardList().contains(card3D);
    }

    /**
     * Keeps a card risen (or lets it down again).
     */
    public void setHoverAnimationLock(Card3D card3D, boolean isLocked) {
        if (!isCardInHand(card3D)) return;
        if (isLocked) setLocked.add(card3D);
        else setLocked.remove(card3D);
        // Unlocking while the pointer is still over the card keeps it raised.
        setRaised(card3D, isLocked || card3D.isHover());
    }

    private void setRaised(Card3D card3D, boolean isRaised) {
        TranslateTransition ani = mapRaise.get(card3D);
        if (ani == null) {
            ani = new TranslateTransition(Duration.millis(100), card3D);
            mapRaise.put(card3D, ani);
        }
        // Stops a running rise or fall before retargeting, so the two don't fight; Y and Z both
        // move by RAISE.
        ani.stop();
        ani.setToY(isRaised ? -RAISE : 0);
        ani.setToZ(isRaised ? -RAISE : 0);
        ani.play();
    }

    @Override
    public void dispose() {
        mapRaise.values().forEach(TranslateTransition::stop);
        mapRaise.clear();
        super.dispose();
    }
}
