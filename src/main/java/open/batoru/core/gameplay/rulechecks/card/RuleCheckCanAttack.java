package open.batoru.core.gameplay.rulechecks.card;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.GameRules;
import open.batoru.core.gameplay.rulechecks.CardRuleCheckData;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.RuleCheckData;
import open.batoru.core.gameplay.rulechecks.StateRuleCheck;
import open.batoru.game._3d.Card3D;

/**
 * The card rulecheck telling whether a card may attack. By default the attack rules apply: a face up, up SIGNI on a
 * SIGNI zone may attack in its owner's SIGNI attack step, the center LRIG in the LRIG attack step, and nobody
 * attacks on the first turn of the game.
 */
public final class RuleCheckCanAttack extends StateRuleCheck {

    /**
     * Creates an instance with the attack rules as its default.
     */
    public RuleCheckCanAttack() {
        super(RuleCheckCanAttack::checkAttackRules);
    }

    private static RuleCheck.RuleCheckState checkAttackRules(RuleCheckData data) {
        final CardIndex cardIndex = ((CardRuleCheckData) data).getCardIndex();
        if (cardIndex == null || !Card3D.isFaceUpOnField(cardIndex.getSourceCard3D()) || cardIndex.isDowned())
            return RuleCheck.RuleCheckState.BLOCK;

        final GameRules rules = Game.getCurrentGame().getGameRules();
        if (rules.getTurnCount() <= 1 || rules.getTurnPlayer() != cardIndex.getCurrentOwnerSafe())
            return RuleCheck.RuleCheckState.BLOCK;

        final GameConst.GamePhase phase = rules.getPhaseList().getCurrentPhase().getId();
        final boolean canAttack = GameConst.CardLocation.isSIGNI(cardIndex.getLocation()) ? phase == GameConst.GamePhase.ATTACK_SIGNI :
                cardIndex.getLocation() == GameConst.CardLocation.LRIG && phase == GameConst.GamePhase.ATTACK_LRIG;
        return canAttack ? RuleCheck.RuleCheckState.OK : RuleCheck.RuleCheckState.BLOCK;
    }
}
