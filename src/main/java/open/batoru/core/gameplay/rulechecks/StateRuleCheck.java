package open.batoru.core.gameplay.rulechecks;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.card.RuleCheckMustRuleCheckBeBlocked;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.ability.Ability;

/**
 * A RuleCheck implementation that handles states or lower level modifiers of rules that are turned on or off. See
 * {@link RuleCheck} for more information.
 */
public class StateRuleCheck extends RuleCheck<RuleCheck.RuleCheckState, RuleCheckData> implements CardRuleCheckRegistry.CardRuleCheck<RuleCheck.RuleCheckState>,
        PlayerRuleCheckRegistry.PlayerRuleCheck<RuleCheck.RuleCheckState> {

    /**
     * Creates a ruler check event with the given default rulecheck handler.
     * <br>See {@link RuleCheck#RuleCheck(RuleCheckHandler)}.
     * @param defaultRuleCheck The default rulecheck.
     */
    public StateRuleCheck(RuleCheck.RuleCheckHandler<RuleCheck.RuleCheckState, RuleCheckData> defaultRuleCheck) {
        super(defaultRuleCheck);
    }

    /**
     * Creates a boolean event with it's default value set to OK.
     */
    public StateRuleCheck() {
        super(p -> RuleCheckState.OK);
    }

    /**
     * {@link CardRuleCheckRegistry.CardRuleCheck#check(CardRuleCheckData)}
     */
    @Override
    @SuppressWarnings("unchecked")
    public RuleCheckState check(CardRuleCheckData data) {
        return checkGeneric(data, data.getCardIndex());
    }

    /**
     * Check a player rulecheck and return the operation state.
     */
    @Override
    @SuppressWarnings("unchecked")
    public RuleCheckState check(PlayerRuleCheckData data) {
        return checkGeneric(data, data.getSourceCardIndex());
    }

    private RuleCheckState checkGeneric(RuleCheckData data, CardIndex cardIndex) {

        // For all possible states in revers order
        for (int i = getRuleChecksNum() - 1; i >= 1; i--) {

            // Note: Position 0 is always the default rulecheck, which is checked last.

            // Set the source ability
            Ability sourceAbilityRC = getRuleCheckSourceAbility(i);
            data.setSourceAbilityRC(sourceAbilityRC);

            // Check the state
            RuleCheckState state = getRuleCheck(i).getResult(data);

            // If ignore, continue
            if (state == RuleCheckState.IGNORE) continue;

            // Check if the card must be blocked: if so inverse the state, but first check if the default rightly returned
            if (cardIndex != null && cardIndex.getIndexedInstance() != null && !(this instanceof RuleCheckMustRuleCheckBeBlocked)) {
                if (state == RuleCheckState.getInverted(getDefault().getResult(data))) {
                    if (cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.MUST_BE_BLOCKED)
                            .check(cardIndex, data.getSourceCardIndex(), data.getSourceAbility(), data.getSourceCost(), this, data) == RuleCheckState.OK)
                        state = RuleCheckState.getInverted(state); // force the state
                }
            }

            // Return the state if it's ok/block
            return state;
        }

        // Return the default
        return getDefault().getResult(data);
    }
}
