package open.batoru.game;

import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Vector3D;

/**
 * The LRIG zone or one of the two LRIG assist zones of a player. Holds the indicator of the
 * abilities attached to the player.
 */
public class ZoneLRIG extends FieldStackZone {

    private final FieldZoneAttachedAbilitiesIndicator indicatorAbilities = new FieldZoneAttachedAbilitiesIndicator();

    public ZoneLRIG(double x, double y, GameConst.CardLocation location) {
        super(x, y, FieldConst.FIELD_CARD_ZONE_WIDTH, FieldConst.FIELD_CARD_ZONE_HEIGHT, ZoneType.LRIG, location);
        indicatorAbilities.setTranslate(FieldConst.FIELD_CARD_ZONE_WIDTH / 2.0 - 30, FieldConst.FIELD_CARD_ZONE_HEIGHT / 2.0 - 30, -2);
        getNode().getChildren().add(indicatorAbilities);
    }

    @Override
    protected Vector3D getCardOriginOffset(int index) {
        return Vector3D.add(super.getCardOriginOffset(index), new Vector3D(0, FieldConst.FIELD_LRIG_ASSIST_ZONE_CARD_YOFFSET, 0));
    }

    public FieldZoneAttachedAbilitiesIndicator getZoneAttachedAbilitiesIndicator() {
        return indicatorAbilities;
    }
}
