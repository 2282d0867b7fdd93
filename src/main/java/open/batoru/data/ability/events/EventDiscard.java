/*
 * Reports that a card was discarded from the hand. It carries the card, ability and cost that
 * caused the discard, and any of these may be null.
 */
package open.batoru.data.ability.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * A card is discarded from the hand.
 */
public final class EventDiscard extends GameEvent
{
    public EventDiscard(final CardIndex caller, final CardIndex source, final Ability sourceAbility, final AbilityCost sourceCost)
    {
        super(GameConst.GameEventId.DISCARD, caller, source, sourceAbility, sourceCost);
    }
}
