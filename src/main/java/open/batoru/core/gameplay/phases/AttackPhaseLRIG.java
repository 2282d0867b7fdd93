package open.batoru.core.gameplay.phases;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.actions.ActionDiscard;
import open.batoru.core.gameplay.actions.ActionManualDiscard;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.ability.AbilityConst;

/**
 * LRIG attack step: the turn player may attack with their center LRIG, as SIGNI attack. The opponent may guard by
 * discarding a card with the Guard icon; an attack that isn't guarded damages them.
 */
public class AttackPhaseLRIG extends AttackPhaseSIGNI
{
    AttackPhaseLRIG(GamePhase id)
    {
        super(id);
    }

    @Override
    void onAttackLanded(CardIndex attacker)
    {
        Game game = Game.getCurrentGame();
        // The defender is the opponent of the attacker's current controller.
        Game.GamePlayerRole roleDefender = Game.GamePlayerRole.getOpponentRole(attacker.getCurrentOwnerSafe());
        // When the attacking LRIG's CAN_GUARD check returns BLOCK, there is no guard step and
        // damage is dealt at once.
        if (attacker.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_GUARD)
                .check(attacker) == RuleCheck.RuleCheckState.BLOCK)
        {
            damage(attacker);
            return;
        }
        // The guard step flag stays on while the discard runs. The queued step clears it before
        // any damage.
        game.getGameRules().setIsGuardStep(true);
        GameAction<CardIndex> actionGuard;
        if (PlayerControl.isChoosingPlayer(roleDefender))
        {
            TargetFilter filter = new TargetFilter(TargetFilter.TargetHint.DISCARD, roleDefender).own().fromHand()
                    .custom(AttackPhaseLRIG::isGuardCard);
            // The minimum is 0, so the defender may decline. That leaves the action unsuccessful,
            // and the attack deals damage.
            actionGuard = new ActionManualDiscard(0, 1, AbilityConst.ChoiceLogic.DEFAULT, filter, null);
        }
        else
            actionGuard = new ActionDiscard();
        queueAction(actionGuard);
        queueStep(() -> {
            game.getGameRules().setIsGuardStep(false);
            // Damage is dealt only when no guard card was discarded.
            if (!actionGuard.isSuccessful())
                damage(attacker);
        });
    }

    /**
     * @return True for a card with the Guard icon (its text starts with the guard mark "~@")
     */
    private static boolean isGuardCard(CardIndex cardIndex)
    {
        // A card whose reference is null is never a guard card.
        return cardIndex.getCardReference() != null && cardIndex.getCardReference().getDescription().startsWith("~@");
    }
}
