package open.batoru.data.ability.modifiers;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.rulechecks.CardRuleCheckData;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;

/**
 * Adds a handler to a rule check of each card the modifier is applied to (e.g. "can't be targeted").
 * @param <T> the result type of the rule check.
 */
public class RuleCheckModifier<T> extends ConstantModifier
{
    private final CardRuleCheckRegistry.CardRuleCheckType ruleCheckType;
    private final RuleCheck.RuleCheckHandler<T, CardRuleCheckData> handler;

    /**
     * @param ruleCheckType the rule check to change.
     * @param handler the handler added to the rule check of the card.
     */
    public RuleCheckModifier(final CardRuleCheckRegistry.CardRuleCheckType ruleCheckType, final RuleCheck.RuleCheckHandler<T, CardRuleCheckData> handler)
    {
        this.ruleCheckType = ruleCheckType;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    private RuleCheck<T, CardRuleCheckData> getRuleCheck(final CardIndex cardIndex)
    {
        return (RuleCheck<T, CardRuleCheckData>) cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(ruleCheckType);
    }

    @Override
    void internalEnable(final CardIndex cardIndex)
    {
        if (cardIndex.getIndexedInstance() != null)
        {
            getRuleCheck(cardIndex).addRuleCheck(handler, getSourceAbility());
        }
    }

    @Override
    void internalDisable(final CardIndex cardIndex)
    {
        if (cardIndex.getIndexedInstance() != null)
        {
            getRuleCheck(cardIndex).removeRuleCheck(handler);
        }
    }
}
