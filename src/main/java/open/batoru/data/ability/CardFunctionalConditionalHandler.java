package open.batoru.data.ability;

import open.batoru.core.gameplay.CardIndex;

/**
 * A test on a card.
 */
@FunctionalInterface
public interface CardFunctionalConditionalHandler
{
    boolean handle(CardIndex cardIndex);
}
