package open.batoru.core.gameplay.rulechecks;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * The base event data for Rule Check events. The data is set by the source of the event, which may be either a card or a
 * game player.
 * <br>Note: The event data contains at least the source card of the event and the affected card (affected if it is also
 * a card).
 *
 */
public abstract class RuleCheckData {

    // Cards involved in the event
    private final CardIndex source; // source card index of the rulecheck

    // Source
    private final Ability sourceAbility; // source ability of the rulecheck
    private final AbilityCost sourceCost; // source ability cost
    private Ability sourceAbilityRC; // source ability of current rulecheck

    // Other optional data
    private final Object[] data; // generic data

    /**
     * Creates an instance.
     * @param source The source card index
     * @param sourceAbility The source ability
     * @param sourceCost The source ability cost
     * @param data Additional data
     */
    public RuleCheckData(CardIndex source, Ability sourceAbility, AbilityCost sourceCost, Object... data) {
        this.source = source;
        this.sourceAbility = sourceAbility;
        this.sourceCost = sourceCost;
        this.data = data;
    }

    /**
     * Returns the source card of the rulecheck.
     * @return The card index.
     */
    public CardIndex getSourceCardIndex() {
        return this.source;
    }

    /**
     * Returns the source ability of the rulecheck.
     * @return The ability.
     */
    public Ability getSourceAbility() {
        return this.sourceAbility;
    }

    /**
     * Returns the source ability cost of the rulecheck.
     * @return The ability cost.
     */
    public AbilityCost getSourceCost() {
        return this.sourceCost;
    }

    /**
     * Sets the source ability of the rulecheck.
     * @param ability The ability.
     */
    public void setSourceAbilityRC(Ability ability) {
        this.sourceAbilityRC = ability;
    }

    /**
     * Returns the source ability of the current rulecheck.
     * @return The ability.
     */
    public Ability getSourceAbilityRC() {
        return this.sourceAbilityRC;
    }

    /**
     * Gets additional data specified by index.
     * @param arrayId The data index.
     * @return The data object.
     */
    public Object getGenericData(int arrayId) {
        return data[arrayId];
    }
}
