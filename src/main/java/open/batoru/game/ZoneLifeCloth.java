/*
 * Lays the life cloth cards in a spread row, turned over and sideways, and holds the barrier
 * indicators as a child node, positioned beside the row.
 */
package open.batoru.game;

import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Vector3D;

/**
 * The Life Cloth of a player: face down cards lying sideways in a row, with the indicators of the
 * player's barriers.
 */
public class ZoneLifeCloth extends FieldSpreadZone {

    private final FieldZoneBarrierIndicators indicatorsBarrier = new FieldZoneBarrierIndicators();

    public ZoneLifeCloth(double x, double y) {
        // The per-card step is chosen so that, over MAX_FIT - 1 steps, it adds up to minus twice
        // the origin offset; the rotation turns each card over about y and a quarter turn about z.
        super(x, y, FieldConst.FIELD_LIFECLOTH_ZONE_WIDTH, FieldConst.FIELD_LIFECLOTH_ZONE_HEIGHT, ZoneType.LIFE_CLOTH,
                GameConst.CardLocation.LIFE_CLOTH, true, false, FieldConst.FIELD_ZONE_LIFECLOTH_OFFSET_ORIGIN,
                -2.0 * FieldConst.FIELD_ZONE_LIFECLOTH_OFFSET_ORIGIN / (FieldConst.FIELD_ZONE_LIFECLOTH_MAX_FIT - 1),
                FieldConst.FIELD_ZONE_LIFECLOTH_MAX_FIT, new Vector3D(0, 180, 90));
        // Puts the indicators one indicator size past the zone's left edge, vertically centered,
        // at z -2.
        indicatorsBarrier.setTranslate(-FieldConst.FIELD_LIFECLOTH_ZONE_WIDTH / 2.0 - FieldConst.FIELD_ZONE_BARRIER_INDICATOR_SIZE, 0, -2);
        getNode().getChildren().add(indicatorsBarrier);
    }

    public FieldZoneBarrierIndicators getZoneBarrierIndicators() {
        return indicatorsBarrier;
    }
}
