/*
 * Lays the keys of the key zone out side by side rather than on one pile, and rearranges them with
 * a move animation.
 */
package open.batoru.game;

import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Vector3D;

/**
 * The key zone of a player, where the keys of the LRIG lie side by side.
 */
public class ZoneKeyLRIG extends FieldStackZone {

    private static final int KEY_SPACING = 48;

    public ZoneKeyLRIG(double x, double y) {
        super(x, y, FieldConst.FIELD_KEY_ZONE_WIDTH, FieldConst.FIELD_KEY_ZONE_HEIGHT, ZoneType.LRIG_KEY, GameConst.CardLocation.KEY);
    }

    @Override
    protected Vector3D getCardOriginOffset(int index) {
        // Index 0 sits at x -48, index 1 at 0 and index 2 at 48, and each later key lies one card
        // thickness further toward -z.
        return new Vector3D(-KEY_SPACING + index * KEY_SPACING, 0, -(index + 1) * FieldConst.FIELD_CARD_THICKNESS);
    }

    @Override
    public void prepareRearrangeAnimation(OnRearrangeAnimationInterpolateHandler.RearrangeType rearrangeType, ZonePosition addPosition) {
        prepareMoveRearrangeAnimation(rearrangeType, addPosition);
    }
}
