package open.batoru.data.ability.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * This class represents an {@link GameConst.GameEventId#CRUSH} event.
 */
public final class EventCrush extends PostAttackGameEvent {

    /**
     * The constructor for this event.
     *
     * @param caller {@link CardIndex} card the event is called on
     * @param source {@link CardIndex} source card to call this instance
     * @param sourceAbility {@link Ability} optional source ability
     * @param sourceCost {@link AbilityCost} optional source cost
     */
    public EventCrush(CardIndex caller,
                      CardIndex source,
                      Ability sourceAbility,
                      AbilityCost sourceCost) {
        super(GameConst.GameEventId.CRUSH, caller, source, sourceAbility, sourceCost);
    }
}
