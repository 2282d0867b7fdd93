package open.batoru.game;

import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Vector3D;

/**
 * One of the three SIGNI zones of a player. Shows the power of its SIGNI under the card.
 */
public class ZoneSIGNI extends FieldStackZone {

    private final FieldZoneNumbers numbersPower = new FieldZoneNumbers(FieldZoneNumbers.NumberTexture.GRADIENT);
    private Card3D cardShown;
    private double powerShown;

    public ZoneSIGNI(double x, double y, GameConst.CardLocation location) {
        super(x, y, FieldConst.FIELD_CARD_ZONE_WIDTH, FieldConst.FIELD_CARD_ZONE_HEIGHT, ZoneType.SIGNI, location);
        numbersPower.setTransY(FieldConst.FIELD_ZONE_NUMBERS_YOFFSET);
        numbersPower.setVisible(false);
        getNode().getChildren().add(numbersPower);
    }

    @Override
    protected Vector3D getCardOriginOffset(int index) {
        return Vector3D.add(super.getCardOriginOffset(index), new Vector3D(0, FieldConst.FIELD_SIGNI_ZONE_CARD_YOFFSET, 0));
    }

    /**
     * Forgets the shown SIGNI, so the power of the (new) top card is shown again without animation.
     */
    public void resetListeners() {
        cardShown = null;
        updatePower();
    }

    @Override
    public void updateZone(OnRearrangeAnimationInterpolateHandler.RearrangeType rearrangeType) {
        updatePower();
        super.updateZone(rearrangeType);
    }

    /**
     * Shows the current power of the top SIGNI, animated when it changed since the last update.
     */
    void updatePower() {
        Card3D card3D = getTopCard();
        if (!isOccupied(this)) {
            numbersPower.setVisible(false);
            cardShown = null;
            return;
        }
        double base = card3D.getCardIndex().getCardReference().getPower();
        double power = card3D.getCardIndex().getIndexedInstance().getPower().getValue();
        numbersPower.setTransZ(-(getTotalCards() + 1) * FieldConst.FIELD_CARD_THICKNESS);
        numbersPower.setVisible(true);
        if (card3D != cardShown) {
            cardShown = card3D;
            numbersPower.setValue(power);
            numbersPower.setColorByValue(base, power);
        } else if (power != powerShown) {
            numbersPower.adjustValue(base, powerShown, power);
        }
        powerShown = power;
    }
}
