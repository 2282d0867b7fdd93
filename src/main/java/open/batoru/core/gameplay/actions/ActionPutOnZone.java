package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.CardConst;
import open.batoru.data.ability.AbilityConst;
import open.batoru.game.FieldData;
import open.batoru.game.FieldStackZone;
import open.batoru.game.Zone;
import open.batoru.game._3d.Vector3D;

/**
 * Puts a card under a field zone (of the source ability's owner) with the given under type. Zone objects
 * (magic box, seed...) lie face down; attached cards stay face up.
 */
public class ActionPutOnZone extends ActionMoveCard {
    private final GameConst.CardLocation targetLocation;
    final GameConst.CardUnderType underType;

    public ActionPutOnZone(CardIndex cardIndex, GameConst.CardLocation targetLocation, GameConst.CardUnderType underType) {
        super(cardIndex);
        this.targetLocation = targetLocation;
        this.underType = underType;
    }

    @Override
    protected void dispatch() {
        boolean isFaceDown = underType.underCategory == GameConst.CardUnderCategory.ZONE;
        if (!prepareCard(!isFaceDown)) return;
        FieldStackZone zone = getTargetZone();
        if (zone == null || getCardIndex().getZoneByLocation() == zone || isMoveBlocked(zone.getZoneLocation()) ||
                isActionBlocked(zone)) {
            completeEmpty();
            return;
        }
        if (fireMoveEvents(zone.getZoneLocation(), AbilityConst.ActionHint.UNDER, true)) return;
        addCardIndexData();
        if (isFaceDown) rotationOffset = new Vector3D(0, 180, 0);
        playMove(zone, Zone.ZonePosition.BOTTOM, () -> {
            getCardIndex().setUnderType(underType);
            if (isFaceDown) getCardIndex().setCardFace(CardConst.CardFace.BACK);
            zone.getZoneUnderCardsIndicators().addUnderType(underType);
        });
    }

    /**
     * @return The zone the card goes under, or null when it is no stack zone.
     */
    FieldStackZone getTargetZone() {
        Zone zone = FieldData.getZoneByLocation(getSourceAbility() != null ? getSourceAbility().getAbilityOwner() :
                getCardIndex().getCurrentOwnerSafe(), targetLocation);
        return zone instanceof FieldStackZone zoneStack ? zoneStack : null;
    }

    /**
     * @return True when a rule of this kind of move keeps the card where it is.
     */
    boolean isActionBlocked(FieldStackZone zone) {
        return false;
    }
}
