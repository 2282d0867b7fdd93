package open.batoru.core.gameplay.rulechecks.card;

import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.RuleCheckData;
import open.batoru.core.gameplay.rulechecks.StateRuleCheck;

/**
 * A state rulecheck with a default BLOCK state that decides whether the result of another rulecheck must be inverted.
 * The checked data carries the source rulecheck and its data as generic data.
 */
public final class RuleCheckMustRuleCheckBeBlocked extends StateRuleCheck {

    /**
     * Creates an instance.
     */
    public RuleCheckMustRuleCheckBeBlocked() {
        super(p -> RuleCheck.RuleCheckState.BLOCK);
    }

    /**
     * Returns the source rulecheck stored in the given data.
     * @return The source rulecheck.
     */
    public static StateRuleCheck getDataSourceRuleCheck(RuleCheckData data) {
        return (StateRuleCheck) data.getGenericData(0);
    }

    /**
     * Returns the rulecheck data of the source rulecheck stored in the given data. The data type may either be
     * CardRuleCheckData or PlayerRuleCheckData, depending on the rulecheck given by
     * {@link #getDataSourceRuleCheck(RuleCheckData)}.
     *
     * @return The source rulecheck data.
     */
    public static RuleCheckData getDataSourceData(RuleCheckData data) {
        return (RuleCheckData) data.getGenericData(1);
    }
}
