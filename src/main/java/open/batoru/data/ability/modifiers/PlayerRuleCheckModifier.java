package open.batoru.data.ability.modifiers;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.rulechecks.PlayerRuleCheckData;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;

/**
 * Adds a handler to a rule check of a player while the modifier is applied.
 * <p>The players are given relative to the player of the ability (the player it is attached to, or the
 * owner of the card it is applied to): bit 1 for that player, bit 2 for their opponent.</p>
 * @param <T> the result type of the rule check.
 */
public class PlayerRuleCheckModifier<T> extends ConstantModifier
{
    private final PlayerRuleCheckRegistry.PlayerRuleCheckType ruleCheckType;
    private final int hintFlagsPlayer;
    private final RuleCheck.RuleCheckHandler<T, PlayerRuleCheckData> handler;
    private final List<RuleCheck<T, PlayerRuleCheckData>> appliedRuleChecks = new ArrayList<>();

    /**
     * @param ruleCheckType the rule check to change.
     * @param hintFlagsPlayer 1 for the player of the ability, 2 for the opponent, 3 for both.
     * @param handler the handler added to the rule check.
     */
    public PlayerRuleCheckModifier(final PlayerRuleCheckRegistry.PlayerRuleCheckType ruleCheckType, final int hintFlagsPlayer,
        final RuleCheck.RuleCheckHandler<T, PlayerRuleCheckData> handler)
    {
        this.ruleCheckType = ruleCheckType;
        this.hintFlagsPlayer = hintFlagsPlayer;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    private RuleCheck<T, PlayerRuleCheckData> getRuleCheck(final Game.GamePlayerRole rolePlayer)
    {
        return (RuleCheck<T, PlayerRuleCheckData>) Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayer).getRuleCheck(ruleCheckType);
    }

    @Override
    void internalEnable(final CardIndex cardIndex)
    {
        final Game.GamePlayerRole rolePlayer = getSourceAbility() != null && getSourceAbility().getSourceAttachPlayerRole() != null ?
            getSourceAbility().getSourceAttachPlayerRole() : cardIndex.getCurrentOwnerSafe();

        if ((hintFlagsPlayer & 1) != 0)
        {
            appliedRuleChecks.add(getRuleCheck(rolePlayer));
        }
        if ((hintFlagsPlayer & 2) != 0)
        {
            appliedRuleChecks.add(getRuleCheck(Game.GamePlayerRole.getOpponentRole(rolePlayer)));
        }
        appliedRuleChecks.forEach(ruleCheck -> ruleCheck.addRuleCheck(handler, getSourceAbility()));
    }

    @Override
    void internalDisable(final CardIndex cardIndex)
    {
        appliedRuleChecks.forEach(ruleCheck -> ruleCheck.removeRuleCheck(handler));
        appliedRuleChecks.clear();
    }
}
