package open.batoru.core.gameplay.phases;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.actions.ActionBanish;
import open.batoru.core.gameplay.actions.ActionDamage;
import open.batoru.core.gameplay.actions.ActionDown;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.control.PlayerControl.MoveKind;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game.ZoneSIGNI;
import open.batoru.game._3d.Card3D;
import open.batoru.ui.UI;

/**
 * SIGNI attack step: the turn player attacks with their SIGNI one by one. An attacking SIGNI is downed; when its
 * attack lands, it battles the SIGNI in front of it (banished if its power is not greater) or, with none there,
 * damages the opponent.
 */
public class AttackPhaseSIGNI extends MovePhase
{
    AttackPhaseSIGNI(GamePhase id)
    {
        super(id, MoveKind.NEXT, MoveKind.ATTACK);
    }

    @Override
    boolean onMove(PlayerControl.Move move)
    {
        if (move.kind() == MoveKind.ATTACK && move.getCardIndex() != null)
            attack(move.getCardIndex());
        return true;
    }

    // Queues an attack: the attacker is downed, the attack event fires, then the attack lands
    private void attack(CardIndex attacker)
    {
        queueAction(new ActionDown(attacker));
        queueStep(() -> Game.getCurrentGame().getGameRules().getEffectProcessor()
                .processAbilities(new GameEvent(GameConst.GameEventId.ATTACK, attacker, attacker, null, null)));
        queueStep(() -> {
            if (Card3D.isFaceUpOnField(attacker.getSourceCard3D()) && attacker.getIndexedInstance().getRCRegistry()
                    .getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_LAND_ATTACK).check(attacker) != RuleCheck.RuleCheckState.BLOCK)
                onAttackLanded(attacker);
        });
    }

    /**
     * Queues what a landed attack does: the SIGNI battles the SIGNI in front of it, or damages the opponent.
     */
    void onAttackLanded(CardIndex attacker)
    {
        if (!GameConst.CardLocation.isSIGNI(attacker.getLocation()))
            return;
        GameConst.SIGNIZonePosition position = GameConst.SIGNIZonePosition.getOppositeSIGNIPosition(
                GameConst.SIGNIZonePosition.getSIGNIPositionByCardLocation(attacker.getLocation()));
        ZoneSIGNI zoneOpposite = UI.getTabGame().getFieldScene().getGameField()
                .getPlayerFieldByRole(Game.GamePlayerRole.getOpponentRole(attacker.getCurrentOwnerSafe())).getSIGNIZone(position);
        CardIndex defender = zoneOpposite.getTopCard() != null ? zoneOpposite.getTopCard().getCardIndex() : null;
        if (defender != null && Card3D.isFaceUpOnField(defender.getSourceCard3D()))
        {
            if (attacker.getIndexedInstance().getPower().getValue() >= defender.getIndexedInstance().getPower().getValue())
            {
                ActionBanish action = new ActionBanish(defender);
                action.setSourceCardIndex(attacker);
                queueAction(action);
            }
        }
        else
            damage(attacker);
    }

    /**
     * Queues the damage a landed attack deals to the attacker's opponent, as many times as the attacker deals.
     */
    static void damage(CardIndex attacker)
    {
        if (attacker.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_DEAL_DAMAGE)
                .check(attacker) == RuleCheck.RuleCheckState.BLOCK)
            return;
        int instances = attacker.getIndexedInstance().getRCRegistry()
                .getRuleValue(CardRuleCheckRegistry.CardRuleValueType.ATTACK_DAMAGE_INSTANCES).getValue();
        Game.GamePlayerRole roleOpponent = Game.GamePlayerRole.getOpponentRole(attacker.getCurrentOwnerSafe());
        for (int i = 0; i < instances; i++)
        {
            ActionDamage action = new ActionDamage(roleOpponent);
            action.setSourceCardIndex(attacker);
            queueAction(action);
        }
    }
}
