package open.batoru.data;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.Ability;

/**
 * Values that a card is also (or only) treated as when an ability refers to
 * it, under a condition; see {@link ModifiableVariable#addValueByReference}.
 *
 * @param <T> Type of the values
 */
public class ValueByReference<T> {

    /**
     * Tells if the values apply when an ability refers to a card.
     */
    @FunctionalInterface
    public interface ReferenceCondition {
        boolean check(CardIndex cardIndex, Ability sourceAbility);
    }

    private final ValueByReferenceOptions<T> options;
    private final ReferenceCondition condition;

    /**
     * @param options The values and how they combine with the card's own value
     * @param condition When they apply; null for always
     */
    public ValueByReference(ValueByReferenceOptions<T> options, ReferenceCondition condition) {
        this.options = options;
        this.condition = condition;
    }

    public ValueByReferenceOptions<T> getOptions() {
        return options;
    }

    /**
     * @param cardIndex The card referred to
     * @param sourceAbility The ability referring to it
     * @return True if the values apply to this reference
     */
    public boolean getCondition(CardIndex cardIndex, Ability sourceAbility) {
        return condition == null || condition.check(cardIndex, sourceAbility);
    }
}
