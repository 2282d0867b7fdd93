package open.batoru.core.gameplay.rulechecks.card;

import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.rulechecks.CardRuleCheckData;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.RuleCheckData;
import open.batoru.core.gameplay.rulechecks.StateRuleCheck;

/**
 * The card rulecheck telling which of the defending player's SIGNI zones an attacking SIGNI must attack. Its generic
 * data is the {@link GameConst.SIGNIZonePosition} of the defending zone. By default a SIGNI attacks the zone in front
 * of it: OK for the opposite position only.
 */
public final class RuleCheckCanAttackSIGNIZone extends StateRuleCheck {

    /**
     * Creates an instance with the facing zone as its default.
     */
    public RuleCheckCanAttackSIGNIZone() {
        super(RuleCheckCanAttackSIGNIZone::checkFacingZone);
    }

    private static RuleCheck.RuleCheckState checkFacingZone(RuleCheckData data) {
        final CardRuleCheckData dataCard = (CardRuleCheckData) data;
        final GameConst.SIGNIZonePosition positionAttacker = dataCard.getCardIndex() == null ? null :
                GameConst.SIGNIZonePosition.getSIGNIPositionByCardLocation(dataCard.getCardIndex().getLocation());

        return positionAttacker != null &&
                data.getGenericData(0) == GameConst.SIGNIZonePosition.getOppositeSIGNIPosition(positionAttacker)
                ? RuleCheck.RuleCheckState.OK : RuleCheck.RuleCheckState.BLOCK;
    }
}
