package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.game.FieldStackZone;

/**
 * Attaches a card to a card on the field: the card goes under the target's zone with the given under
 * type. An accessory is refused when the target already holds as many as its rules allow.
 * Without a source card, the top card of the given place of the source ability's owner is attached.
 */
public class ActionAttach extends ActionPutOnZone {
    private final CardIndex target;

    public ActionAttach(CardIndex target, CardIndex source, GameConst.CardUnderType underType) {
        super(source, null, underType);
        this.target = target;
    }

    public ActionAttach(CardIndex target, GameConst.CardLocation sourceLocation, GameConst.CardUnderType underType) {
        this(target, (CardIndex) null, underType);
        location = sourceLocation;
    }

    @Override
    FieldStackZone getTargetZone() {
        return GameConst.CardLocation.isOnField(target.getLocation()) &&
                target.getZoneByLocation() instanceof FieldStackZone zone ? zone : null;
    }

    @Override
    boolean isActionBlocked(FieldStackZone zone) {
        return target.getIndexedInstance() == null || isAffectBlocked(this, target) ||
                underType == GameConst.CardUnderType.ATTACHED_ACCESSORY &&
                        zone.getZoneUnderCardsIndicators().getCount(underType) >= target.getIndexedInstance().getRCRegistry()
                                .getRuleValue(CardRuleCheckRegistry.CardRuleValueType.MAX_ATTACH_ACCESSORY).getValue();
    }
}
