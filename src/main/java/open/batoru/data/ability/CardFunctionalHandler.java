package open.batoru.data.ability;

import open.batoru.core.gameplay.CardIndex;

/**
 * An operation run for a card.
 */
@FunctionalInterface
public interface CardFunctionalHandler
{
    void handle(CardIndex cardIndex);
}
