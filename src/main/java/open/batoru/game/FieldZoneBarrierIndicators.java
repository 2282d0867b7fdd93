package open.batoru.game;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.paint.Color;

import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Group3D;
import open.batoru.game._3d.ZoneBarrierIndicator;
import open.batoru.game.gfx.GFXZoneWall;

/**
 * Represents a set of visual indicators which show whether a zone has a
 * {@link AbilityType#BARRIER barrier}, i.e. the SIGNI-barrier and LRIG-barrier.
 * Since cards can have more than one barrier at times, this class is being
 * represented as an indicator panel holding a maximum of two {@link ZoneBarrierIndicator}s
 * which then visualize how many barriers a zone has.
 */
public class FieldZoneBarrierIndicators extends Group3D {

    /**
     * Represents the specific barrier types available during the game.
     */
    public enum BarrierType {
        /**
         * The LRIG barrier that blocks LRIG attacks.
         */
        LRIG(Color.rgb(0, 128, 128), "LRIG"),
        /**
         * The SIGNI barrier that blocks SIGNI attacks.
         */
        SIGNI(Color.rgb(255, 85, 85), "SIGNI");

        /**
         * The color that is being used to highlight the indicator.
         */
        public final Color color;
        /**
         * The texture of the barrier itself.
         */
        public final String texture;

        BarrierType(Color color, String texture) {
            this.color = color;
            this.texture = texture;
        }
    }

    /**
     * The zone's current indicators. They will be added and instanced when
     * required.
     */
    private final Map<BarrierType, ZoneBarrierIndicator> mapIndicators = new HashMap<>();

    /**
     * The GFX that provides a visual indicator for the barrier.
     * It is attached when the first barrier of a type is added and detached
     * once the last barrier of that type is removed.
     */
    private final Map<BarrierType, GFXZoneWall> mapGFX = new EnumMap<>(BarrierType.class);

    /**
     * Whether this zone is flipped to the top player's perspective. In comparison
     * to {@link Zone#getShouldFlip()} this is being cached beforehand, since
     * some orientations might need to be flipped depending on whether the
     * overall player perspective flip is active or not.
     */
    private final boolean isFlipped;

    /**
     * Creates a new instance of this indicator panel, and caches whether the
     * panel is being flipped depending on the player perspective e.g. whether
     * the top player should be flipped.
     */
    public FieldZoneBarrierIndicators() {
        this.isFlipped = Zone.getShouldFlip();
    }

    /**
     * Adds the target barrier type to this zone as an additional barrier.
     * The indicator and its GFX are created on the first barrier of that type.
     *
     * @param barrierType the barrier type
     */
    public void addIndicator(BarrierType barrierType) {
        if (!mapIndicators.containsKey(barrierType)) {
            GFXZoneWall gfx = new GFXZoneWall(Zone.getZoneOwner(isFlipped), GameConst.CardLocation.LIFE_CLOTH, barrierType.texture);
            mapGFX.put(barrierType, gfx);
            gfx.attach();
            ZoneBarrierIndicator indicator = getZoneBarrierIndicator(barrierType);
            mapIndicators.put(barrierType, indicator);
            getChildren().add(indicator);
        }
        mapIndicators.get(barrierType).add();
    }

    /**
     * Gets the target indicator node. The indicator automatically changes
     * its position depending on the target barrier type.
     *
     * @param barrierType the barrier type
     * @return the barrier indicator as visualization for the zone
     */
    private ZoneBarrierIndicator getZoneBarrierIndicator(BarrierType barrierType) {
        ZoneBarrierIndicator indicator = new ZoneBarrierIndicator(barrierType);
        if (isFlipped) {
            indicator.setRotateX(90);
            indicator.setRotateZ(180);
            if (barrierType == BarrierType.SIGNI) {
                indicator.setTransZ(-85);
            }
        }
        else {
            if (barrierType == BarrierType.SIGNI) {
                indicator.setTransX(85);
            }
        }
        return indicator;
    }

    /**
     * Removes one barrier of the target type. Once no barrier of that type is
     * left, its indicator and GFX are removed.
     *
     * @param barrierType the barrier type
     */
    public void removeIndicator(BarrierType barrierType) {
        if (mapIndicators.get(barrierType) != null) {
            if (mapIndicators.get(barrierType).remove() == 0) {
                mapGFX.get(barrierType).detach();
                mapGFX.remove(barrierType);
                getChildren().remove(mapIndicators.get(barrierType));
                mapIndicators.remove(barrierType);
            }
        }
    }
}
