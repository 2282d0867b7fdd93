package open.batoru.core.gameplay.rulechecks;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * The event data for card rulechecks.
 * @see RuleCheckData
 */
public class CardRuleCheckData extends RuleCheckData {

    // Index of affected card
    private final CardIndex cardIndex;

    /**
     * Creates an instance (instructions are in RuleCheckData).
     * @param cardIndex The affected card index.
     * @see RuleCheckData
     */
    public CardRuleCheckData(CardIndex cardIndex, CardIndex sourceCard, Ability sourceAbility, AbilityCost sourceCost, Object... data) {
        super(sourceCard, sourceAbility, sourceCost, data);
        this.cardIndex = cardIndex;
    }

    /**
     * Returns the affected index.
     * @return The card index.
     */
    public CardIndex getCardIndex() {
        return this.cardIndex;
    }
}
