package open.batoru.data;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.Ability;

/**
 * Values that a card is also (or only) treated as when an ability refers to
 * it, under a condition; see {@link ModifiableVariable#addValueByReference}.
 *
 * @param <T> Type of the values
 */
public interface ValueByReference<T> {

    /**
     * @return The values and how they combine with the card's own value
     */
    ValueByReferenceOptions<T> getOptions();

    /**
     * @param cardIndex The card referred to
     * @param sourceAbility The ability referring to it
     * @return True if the values apply to this reference
     */
    boolean getCondition(CardIndex cardIndex, Ability sourceAbility);
}
