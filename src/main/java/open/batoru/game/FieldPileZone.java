package open.batoru.game;

import open.batoru.core.gameplay.GameConst;

/**
 * A face up pile of cards, like a trash or the check zone.
 */
public class FieldPileZone extends FieldZone {

    public FieldPileZone(double x, double y, ZoneType zoneType, GameConst.CardLocation location) {
        super(x, y, FieldConst.FIELD_CARD_ZONE_WIDTH, FieldConst.FIELD_CARD_ZONE_HEIGHT, zoneType);
        setZoneLocation(location);
    }
}
