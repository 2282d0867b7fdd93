package open.batoru.game;

import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Vector3D;

/**
 * A field zone whose cards lie side by side along a line (overlapping), e.g. the Ener zone,
 * the Life Cloth or the revealed cards. Past the number of cards that fit into a line, a new
 * line starts above the previous one, slightly shifted.
 */
public class FieldSpreadZone extends FieldZone {

    private final boolean isHorizontal;
    private final boolean isCentered;
    private final double origin;
    private final double step;
    private final int maxFit;

    /**
     * @param isHorizontal true to lay the cards along the x-axis, false along the y-axis
     * @param isCentered   true to center the cards of a line, false to start at the origin
     * @param origin       where the first card of a line lies, along the line
     * @param step         the distance between two cards of a line
     * @param maxFit       the number of cards in a line
     * @param rotation     the rotation of the cards
     */
    public FieldSpreadZone(double x, double y, int width, int height, ZoneType zoneType, GameConst.CardLocation location,
                           boolean isHorizontal, boolean isCentered, double origin, double step, int maxFit, Vector3D rotation) {
        super(x, y, width, height, zoneType);
        setZoneLocation(location);
        setCardRotation(rotation);
        this.isHorizontal = isHorizontal;
        this.isCentered = isCentered;
        this.origin = origin;
        this.step = step;
        this.maxFit = maxFit;
    }

    @Override
    protected Vector3D getCardOriginOffset(int index) {
        return getCardOffset(index, Integer.MAX_VALUE);
    }

    @Override
    protected Vector3D getCardOrigin(int index, int count) {
        return Vector3D.add(new Vector3D(getNode(), Vector3D.VectorType.ORIGIN), getCardOffset(index, count));
    }

    private Vector3D getCardOffset(int index, int count) {
        int line = index / maxFit;
        int inLine = Math.min(maxFit, count - line * maxFit);
        double along = isCentered ? (index % maxFit - (inLine - 1) / 2.0) * step : origin + (index % maxFit) * step;
        double across = line * 30;
        double z = -(index + 1) * FieldConst.FIELD_CARD_THICKNESS;
        return isHorizontal ? new Vector3D(along, across, z) : new Vector3D(across, along, z);
    }

    @Override
    public void updateZone(OnRearrangeAnimationInterpolateHandler.RearrangeType rearrangeType) {
        layOutArrivedCards(rearrangeType);
        super.updateZone(rearrangeType);
    }

    @Override
    public void prepareRearrangeAnimation(OnRearrangeAnimationInterpolateHandler.RearrangeType rearrangeType, ZonePosition addPosition) {
        prepareMoveRearrangeAnimation(rearrangeType, addPosition);
    }
}
