package open.batoru.core.gameplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An action done to cards: each card it acts on goes into its results, and a snapshot of the card as it was then
 * is kept (costs keep them as what was paid).
 */
public abstract class CardGameAction extends GameAction<CardIndex>
{
    private final List<CardIndexSnapshot> snapshots = new ArrayList<>();

    /**
     * Records a card this action acts on: adds it to the results with a snapshot of its current state.
     */
    public void addCardIndexData(CardIndex cardIndex)
    {
        if (cardIndex == null)
            return;
        snapshots.add(new CardIndexSnapshot(cardIndex));
        getDataTable().add(cardIndex);
    }

    /**
     * @return The cards this action acted on, as they were when it took them
     */
    public final List<CardIndexSnapshot> getCardIndexSnapshots()
    {
        return Collections.unmodifiableList(snapshots);
    }

    @Override
    protected CardIndex getRequestedCardIndex()
    {
        return this instanceof TransientCardGameAction action ? action.getCardIndex() : null;
    }

    @Override
    public void reset()
    {
        super.reset();
        snapshots.clear();
    }
}
