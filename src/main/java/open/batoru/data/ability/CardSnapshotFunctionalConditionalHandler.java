package open.batoru.data.ability;

import open.batoru.core.gameplay.CardIndexSnapshot;

/**
 * A test on the snapshot of a card (the card as it was when an event happened).
 */
@FunctionalInterface
public interface CardSnapshotFunctionalConditionalHandler
{
    boolean check(CardIndexSnapshot cardIndexSnapshot);
}
