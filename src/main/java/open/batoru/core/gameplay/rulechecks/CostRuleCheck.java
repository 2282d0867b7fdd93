package open.batoru.core.gameplay.rulechecks;

import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.cost.EnerCost;

/**
 * A RuleCheck giving the extra cost to pay before doing something (attacking, using a life burst, placing a SIGNI...).
 * Each rulecheck returns a cost, or null to add none; the latest added rulecheck that returns a cost decides. The
 * cost to pay is {@code getSourceCostList().getSourceDataCostLists()} of the result: one of those cost lists. By
 * default there is none (an empty ENER cost in a cost list that belongs to no alternatives).
 */
public class CostRuleCheck extends RuleCheck<AbilityCost, RuleCheckData> implements CardRuleCheckRegistry.CardRuleCheck<AbilityCost>,
        PlayerRuleCheckRegistry.PlayerRuleCheck<AbilityCost> {

    /**
     * Creates a cost rulecheck with no extra cost by default.
     */
    public CostRuleCheck() {
        super(p -> {
            AbilityCost cost = new EnerCost("");
            new AbilityCostList(cost);
            return cost;
        });
    }

    /**
     * {@link CardRuleCheckRegistry.CardRuleCheck#check(CardRuleCheckData)}
     */
    @Override
    public AbilityCost check(CardRuleCheckData data) {
        return checkGeneric(data);
    }

    /**
     * {@link PlayerRuleCheckRegistry.PlayerRuleCheck#check(PlayerRuleCheckData)}
     */
    @Override
    public AbilityCost check(PlayerRuleCheckData data) {
        return checkGeneric(data);
    }

    private AbilityCost checkGeneric(RuleCheckData data) {

        // For all rulechecks in reverse order, the default (position 0) last
        for (int i = getRuleChecksNum() - 1; i >= 1; i--) {
            data.setSourceAbilityRC(getRuleCheckSourceAbility(i));
            AbilityCost cost = getRuleCheck(i).getResult(data);
            if (cost != null) return cost;
        }

        data.setSourceAbilityRC(null);
        return getDefault().getResult(data);
    }
}
